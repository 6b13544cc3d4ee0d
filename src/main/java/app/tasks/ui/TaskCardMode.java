package app.tasks.ui;

/** The modes a TaskCardView can be in. */
public enum TaskCardMode { NONE, TEXT_ONLY, BLACK_HEADER_TEXT_ONLY, NOTES, SUBTASKS }
