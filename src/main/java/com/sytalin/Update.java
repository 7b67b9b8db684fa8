package com.sytalin;

/**
 * Update helper that InitActivity creates at start-up. InitActivity calls nothing on it: the
 * upgrade dialog itself opens the download page.
 */
public class Update {
}
