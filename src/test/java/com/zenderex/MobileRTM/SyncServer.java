package com.zenderex.MobileRTM;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.zenderex.MobileRTM.Activities.RTMSignUpActivity;
import com.zenderex.MobileRTM.Receivers.RTMSyncReceiver;
import com.zenderex.MobileRTM.Services.RTMSyncService;

import app.qualedex.RequestTask;
import app.sync.error.JsonSyncEngine;
import database.ApplicationHolder;
import database.DatabaseHolder;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test helper: runs stubs/sync_server.py on a free port, points the app at it (tasks.server.url)
 * and stands in for the system where a sync broadcast reaches RTMSyncService (binding, then the
 * foreground start). signUp makes an account through the sign-up screen and syncs it in.
 */
public final class SyncServer
{
    public final File data;
    private Process process;
    private ServiceController<RTMSyncService> service;
    private int starts;

    public SyncServer() throws Exception
    {
        data = File.createTempFile("sync-data", ".json");
        data.delete();
        launch();
        // the database and its writer thread are static: each test starts on an empty database
        DatabaseHolder.writer.executor.submit(() -> { }).get();
        new JsonSyncEngine().clearDatabase();
        // as at a process start, the model holder serves this test's application
        ApplicationHolder.HOLDER.value = RTMApplication.instance;
        service = Robolectric.buildService(RTMSyncService.class).create();
        shadowOf(RTMApplication.instance).setComponentNameAndServiceForBindService(
            new ComponentName(RTMApplication.instance, RTMSyncService.class), service.get().onBind(null));
    }

    private void launch() throws Exception
    {
        process = new ProcessBuilder("python3", "stubs/sync_server.py", "--port", "0", "--data", data.getPath())
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String port = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        System.setProperty("tasks.server.url", "http://127.0.0.1:" + port);
    }

    public void stop()
    {
        // lets the receivers' tasks (serial AsyncTasks) end within this test
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        await(() -> drained.getCount() == 0);
        System.clearProperty("tasks.server.url");
        process.destroy();
        data.delete();
    }

    /** Sets an entry of the account in the server's data (restarting it, as it reads the file at start). */
    @SuppressWarnings("unchecked")
    public void setAccount(String user, String key, Object value) throws Exception
    {
        edit(all -> ((Map<String, Object>) ((Map<String, Object>) all.get("accounts")).get(user)).put(key, value));
    }

    /** Sets a top-level entry of the server's data, such as its "places" for geo lookups. */
    public void setData(String key, Object value) throws Exception
    {
        edit(all -> all.put(key, value));
    }

    @SuppressWarnings("unchecked")
    private void edit(Consumer<Map<String, Object>> change) throws Exception
    {
        process.destroy();
        process.waitFor();
        ObjectMapper json = new ObjectMapper();
        Map<String, Object> all = data.exists() ? json.readValue(data, Map.class) : new HashMap<>();
        change.accept(all);
        json.writeValue(data, all);
        launch();
    }

    /** The account as the server's data file holds it. */
    public Map<?, ?> account(String user) throws Exception
    {
        return (Map<?, ?>) ((Map<?, ?>) new ObjectMapper().readValue(data, Map.class).get("accounts")).get(user);
    }

    /** The objects of one type the server stores for the account, by id. */
    public Map<String, Object> stored(String user, String type) throws Exception
    {
        Map<?, ?> objs = (Map<?, ?>) account(user).get("objs");
        Map<String, Object> out = new HashMap<>();
        Map<?, ?> items = (Map<?, ?>) objs.get(type);
        if (items != null)
            items.forEach((k, v) -> out.put((String) k, ((List<?>) v).get(1)));
        return out;
    }

    /**
     * Signs up with the form's fields sent by RequestTask mode 1, as RTMSignUpActivity.onItemSelected
     * does (less its progress dialog), and runs the login sync the reply starts.
     */
    public RTMSignUpActivity signUp(String user, String pass)
    {
        ActivityController<RTMSignUpActivity> screen = Robolectric.buildActivity(RTMSignUpActivity.class).setup();
        RTMSignUpActivity form = screen.get();
        String[] keys = {"first_name", "last_name", "email", "username", "password1", "password2"};
        String[] values = {"Ann", "Lee", user + "@example.com", user, pass, pass};
        int[] ids = {R.id.firstname_field, R.id.lastname_field, R.id.email_field, R.id.username_field, R.id.password_field};
        HashMap<String, String> args = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            if (i < ids.length)
                ((EditText) form.findViewById(ids[i])).setText(values[i]);
            args.put(keys[i], values[i]);
        }
        form.syncLock.tryAcquire();
        new RequestTask(1, form).execute(new HashMap[]{args});
        // the task releases the lock once the reply is handled
        await(() -> !((AtomicBoolean) form.syncLock.value).get());
        deliverSync();
        // on login the form opens the main screen and finishes
        if (form.isFinishing())
            screen.destroy();
        return form;
    }

    /**
     * Hands each sync broadcast sent so far (and those the runs send) to the service, as the
     * system would, and waits for the runs.
     */
    public void deliverSync()
    {
        ShadowApplication app = shadowOf(RTMApplication.instance);
        do {
            // the receiver's BackgroundTask binds on a worker thread (recorded as a start here),
            // then starts the service in the foreground
            Intent[] start = new Intent[1];
            for (int i = 0; i < 2; i++)
                await(() -> (start[0] = app.getNextStartedService()) != null);
            service.withIntent(start[0]).startCommand(0, ++starts);
            CountDownLatch done = new CountDownLatch(1);
            service.get().handler.post(done::countDown);
            await(() -> done.getCount() == 0);
            idle();
        } while (starts < app.getBroadcastIntents().stream().filter(i -> i.getComponent() != null
            && i.getComponent().getClassName().equals(RTMSyncReceiver.class.getName())).count());
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void await(BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
