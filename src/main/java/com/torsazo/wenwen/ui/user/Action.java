/*
 * Tells a social-login callback which step it reports: the login itself or the user-info fetch
 * that follows it.
 */
package com.torsazo.wenwen.ui.user;

public enum Action {
  LOGIN,
  USER_INFO,
}
