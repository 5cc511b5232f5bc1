/*
 * Lists the saved thought-journal entries and lets the user mail them all as one plain-text
 * message. onCreateView inflates the layout and disables the export button. manageListeners then
 * loads the entries, renders them to HTML with generateEmailContent and flattens that to plain
 * text. Export is enabled only when that text is non-empty. The text is fixed when the view is
 * created and reused on every export click.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belrelix.hungerdiagnosistool.adapters.ThoughtsJournalAdapter;
import com.belrelix.hungerdiagnosistool.entities.ThoughtJournalEntry;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

import java.util.ArrayList;

public class ThoughtJournal2Fragment extends Fragment {

	private ImageButton export;
	private ListView thoughtsListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_though_journal2, container, false);
		loadViewsFromFragment(view);
		manageListeners();
		return view;
	}

	private void loadViewsFromFragment(View view) {

		export = (ImageButton) view.findViewById(R.id.export_btn);
		thoughtsListView = (ListView) view.findViewById(R.id.thoughtsListView);

		// Starts disabled until manageListeners has checked whether there is anything to export.
		export.setClickable(false);
		export.setEnabled(false);
		export.setActivated(false);
	}

	private void manageListeners() {

		ArrayList<ThoughtJournalEntry> entries = TooolsSQLiteHelper.instance().getJournalEntries();
		// Html.fromHtml parses the built markup, and toString keeps only its text, without tags.
		final String text = Html.fromHtml(generateEmailContent(entries)).toString();

		// With no entries the content is "", so export stays disabled.
		if (text.equals("")) {
			export.setClickable(false);
			export.setEnabled(false);
			export.setActivated(false);
		} else {
			export.setClickable(true);
			export.setEnabled(true);
			export.setActivated(true);
		}

		export.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((MainActivity)getActivity()).playClickSound();
				Log.d("text", "text = " + text);

				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("plain/text");
				// The intent is sent straight to the Gmail compose activity by its explicit
				// package and class names.
				sendIntent.setClassName("com.google.android.gm","com.google.android.gm.ComposeActivityGmail");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Thought Journal Entries");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(sendIntent);

			}
		});


		// The adapter gets its own fresh query of entries, separate from the list used for the
		// export text.
		thoughtsListView.setAdapter(new ThoughtsJournalAdapter(getActivity(), TooolsSQLiteHelper.instance().getJournalEntries()));
	}

	private String generateEmailContent(ArrayList<ThoughtJournalEntry> entries) {

		String content = "";

		// A null or empty list returns "", which leaves export disabled.
		if (entries != null && entries.size()>0){

			StringBuilder builder = new StringBuilder();

			for (ThoughtJournalEntry entry : entries){


				String location;
				// Location codes: 1 means Home, 2 means Work, and any other value means Other.
				if (entry.location == 1){
					location = " - Location: Home";
				} else if (entry.location == 2){
					location = " - Location: Work";
				} else {
					location = "  - Location: Other";
				}

				// Each entry becomes a date-and-time heading followed by Thoughts and Craving
				// sections. User text is HTML-escaped and newlines become <br>, so "a<b\nc" turns
				// into "a&lt;b<br>c". A null date or field adds an empty string.
				builder.append("<h4>" + (entry.date != null ? entry.date.format("%d/%m/%Y") : "") + " " + (entry.date != null ? entry.date.format("%H:%M") : "") + ""  + location + "</h4></br></br><h5>Thoughts:</h5></br>" + (entry.thoughts != null ? TextUtils.htmlEncode(entry.thoughts).replace("\n", "<br>") : "") + "</br></br><h5>Craving/Impulsive Behaviour:</h5></br>" + (entry.craving != null ? TextUtils.htmlEncode(entry.craving).replace("\n", "<br>") : "") + "</br></br>");

			}


			content = builder.toString();

		}

		return content;
	}
}
