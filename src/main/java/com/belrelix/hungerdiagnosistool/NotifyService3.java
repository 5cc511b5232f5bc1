package com.belrelix.hungerdiagnosistool;

/**
 * The tip card scheduled midway between the start and cease times: the same overlay card as
 * NotifyService, as a service of its own so its alarm and PendingIntent stay apart from the others.
 */
public class NotifyService3 extends NotifyService {
}
