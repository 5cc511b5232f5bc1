package com.belrelix.hungerdiagnosistool;

/**
 * The tip card scheduled at the cease time: the same overlay card as NotifyService, as a service
 * of its own so its alarm and PendingIntent stay apart from the start-time one.
 */
public class NotifyService2 extends NotifyService {
}
