// Stand-in for Qiyu customer service (com.qiyukf.nimlib.sdk): how chat messages are notified in
// the status bar. The app uses the defaults.
package com.qiyukf.nimlib.sdk;

public class StatusBarNotificationConfig {
}
