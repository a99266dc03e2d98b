package com.android.push.core;

/**
 * Which push paths a registration asks for: notification-bar messages, pass-through (data)
 * messages, or both.
 */
public enum PushType {
    Notification,
    PassThrough,
    NotificationAndPassThrough
}
