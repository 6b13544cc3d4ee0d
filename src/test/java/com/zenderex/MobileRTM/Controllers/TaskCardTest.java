/*
 * Tests the paths that put a task card on the main screen's card stack. These are a VIEW_TASK
 * intent routed through the launcher, a launch intent naming a list and task, and a tap on a list
 * row. It also tests actions taken on an open card. Each test signs in, builds a Work list with
 * two tasks, and closes every opened screen afterwards. Stacks are compared through their card
 * titles in stack order.
 */
package com.zenderex.MobileRTM.Controllers;

import static com.zenderex.MobileRTM.Controllers.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenderex.MobileRTM.Activities.RTMEditControllerActivity;
import com.zenderex.MobileRTM.Activities.RTMLauncher;
import com.zenderex.MobileRTM.Account;
import com.zenderex.MobileRTM.AlertAccount;
import com.zenderex.MobileRTM.Controllers.Overlays.RTMSubtaskAddOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.cards.RtmCard;
import app.model.Task;
import app.model.TaskList;
import app.ui.TaskCardColumn;
import app.ui.TaskEditForm;
import app.ui.TaskListColumn;

/** Job 12: open a task card from a launch (notification, widget row, search) or a tap on its row. */
@RunWith(RobolectricTestRunner.class)
public class TaskCardTest {
    TaskList work;
    Task call;

    @Before
    public void seed() {
        signIn();
        work = list("Work", null);
        call = task("Call Ann", work, 0);
        task("Send report", work, 3);
    }

    @After
    public void close() {
        closeAll();
    }

    /**
     * Titles come out in stack order: index 0 is the list card underneath and index 1 the task
     * card on top.
     */
    static ArrayList<String> cards(RTMColumnActivity a) {
        ArrayList<String> t = new ArrayList<>();
        for (Object c : a.contentColumn.cardStack.cards) t.add(((RtmCard) c).content.getTitle());
        return t;
    }

    @Test
    public void viewTaskOpensItsCardOverItsList() {
        // A notification's VIEW_TASK goes through the launcher, which opens the main screen with c_launchTo 1.
        Intent view = new Intent("com.zenderex.MobileRTM.VIEW_TASK").putExtra("sID", call.taskId);
        // The launcher's start of the main screen is only recorded by its shadow. The test reads
        // that intent and opens the screen with it itself.
        RTMLauncher l = Robolectric.buildActivity(RTMLauncher.class, view).setup().get();
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("c_launchTo", 0));
        RTMColumnActivity a = open(next);
        assertEquals(Arrays.asList("Work", "Call Ann"), cards(a));
        TaskCardColumn card = (TaskCardColumn) ((RtmCard) a.contentColumn.cardStack.cards.get(1)).content;
        // The card must hold the same Task instance the test built, not an equal copy.
        assertSame(call, card.task);
        assertEquals("Call Ann", card.taskHeaderBar.getTitle());
    }

    @Test
    public void launchPicksTheListBehindTheCard() {
        // A widget row of a smart list names that list; an unknown task opens no card.
        Intent i = new Intent(app, RTMColumnActivity.class).putExtra("c_launchTo", 1).putExtra("c_itemId", call.taskId)
                .putExtra("c_listId", "today").putExtra("fromLauncher", true);
        assertEquals(Arrays.asList("Today", "Call Ann"), cards(open(i)));
        RTMColumnActivity a = open(1, "no-such-task");
        // An unknown task id leaves just the single list card, and the visible page is not a task
        // card.
        assertEquals(1, a.contentColumn.cardStack.cards.size());
        assertFalse(page(a) instanceof TaskCardColumn);
    }

    // With Pro (as a sync brings it), add › Subtask on a card makes a child of the card's task,
    // listed on the card; Complete on a repeating task's card brings its next occurrence.
    @Test
    public void subtaskAndCompleteFromTheCard() {
        AlertAccount.goPro();
        RTMColumnActivity a = open(1, call.taskId);
        TaskCardColumn card = (TaskCardColumn) ((RtmCard) a.contentColumn.cardStack.cards.get(1)).content;
        // The add button presents an overlay as presentedController. Its subtask toggle starts the
        // edit form as an activity, which is captured from the shadow and built by hand.
        card.addButton.button.performClick();
        idle();
        ((RTMSubtaskAddOverlay) a.presentedController).subtaskToggle.button.performClick();
        idle();
        Intent form = shadowOf(a).getNextStartedActivity();
        RTMEditControllerActivity edit = Robolectric.buildActivity(RTMEditControllerActivity.class, form).setup().get();
        ((TaskEditForm) edit.controller).nameField.setText("Book hotel");
        // Closing the editor saves the form. idle lets the posted save and the card's refresh run
        // before the lookup.
        edit.closeEditor();
        idle();
        Task hotel = BrowseListsTest.find("Book hotel");
        assertEquals(call.taskId, hotel.parentTaskId);
        // The card's list shows it at once.
        assertEquals(Arrays.asList("Book hotel"), onScreen(card));
        // Reloading from data checks that the subtask belongs to the card's task list and is not
        // only drawn on screen.
        card.loadTasks(false);
        assertEquals(Arrays.asList(hotel), card.tasks);

        Task backup = Account.task("Backup photos *every 2 weeks");
        card.showTask(backup);
        card.onAction(null, 5);
        idle();
        // Counts tasks named Backup photos with no postponedAt, the mark the swipe test reads as
        // not completed. Exactly one must remain, and its id must differ from the completed
        // task's, so it is a new occurrence.
        ArrayList<String> open = new ArrayList<>();
        for (Object t : app.tasksById.values())
            if (((Task) t).name.equals("Backup photos") && ((Task) t).postponedAt == null) open.add(((Task) t).taskId);
        assertEquals(1, open.size());
        assertNotEquals(backup.taskId, open.get(0));
    }

    @Test
    public void tapOnARowOpensItsCard() {
        // Launch target 10 with the list id opens the Work list page directly. tap waits 10 ms so
        // the page change, posted 1 ms after the click, has run.
        RTMColumnActivity a = open(10, work.id);
        tap(row((TaskListColumn) page(a), "Send report"));
        assertEquals(Arrays.asList("Work", "Send report"), cards(a));
    }
}
