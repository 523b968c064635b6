package app.account3;

/** The user center's actions: its menu rows, the header's avatar and the account buttons. */
public enum ListItem {
    PROFILE,
    AVATAR,
    USERNAME,
    PASSWORD,
    WECHAT,
    EMAIL,
    VIP,
    INVITE,
    DOWNLOAD,
    CLEAR,
    SETTINGS,
    RECOVER,
    LOGOUT,
    DELETION
}
