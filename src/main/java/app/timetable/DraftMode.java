package app.timetable;

/** Which account edit a form makes; the order is the screens' (titles and sections go by ordinal). */
public enum DraftMode {
    PROFILE,
    USERNAME,
    PASSWORD,
    EMAIL,
    DELETION
}
