/*
 * Actions a task menu row can stand for; MenuItemView switches on them to pick each row's label
 * and icon, and NONE matches no case.
 */
package app.task.menu;

public enum MenuAction {
    NONE,
    COMPLETE,
    UNCOMPLETE,
    DELETE,
    POSTPONE,
    GIVE_TO,
    PRIORITY,
    DUE_DATE,
    LIST,
    TAGS,
    SWITCH_COMPLETE,
    SWITCH_INCOMPLETE,
    EDIT,
    CANCEL,
    SAVE_SMART_LIST,
    VIEW_LIST_PERMS,
    STOP_REPEATING,
    CONTINUE_REPEATING,
    ADD,
    COPY,
    VIEW_MAP,
    REMOVE_CONNECTION,
    RECONNECT,
    KEEP_FILE,
    DEBUG
}
