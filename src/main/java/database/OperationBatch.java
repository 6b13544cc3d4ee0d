/*
 * Runs a list of DatabaseWriteTasks inside one SQLite transaction on the shared
 * DatabaseHolder.writer. Nested batches are counted through transactionDepth, so only the
 * outermost batch sends BEGIN and a failed COMMIT triggers ROLLBACK.
 */
package database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;

public final class OperationBatch extends DatabaseWriteTask {
    public final ArrayList operations = new ArrayList<>(5);

    @Override
    public final void run() {
        Handler handler = DatabaseOperationController.handler;
        DatabaseOperationController databaseOperationController = DatabaseHolder.writer;
        SQLiteDatabase writableDatabase = databaseOperationController.dbHelper.getWritableDatabase();
        int depth = databaseOperationController.transactionDepth;
        SqlOperation kCOMMAND = SqlOperation.kCOMMAND;
        // Only the outermost batch opens the transaction
        if (depth == 0) {
            databaseOperationController.executeSql(writableDatabase, "BEGIN TRANSACTION", kCOMMAND, null, null);
        }
        databaseOperationController.transactionDepth++;
        for (DatabaseWriteTask databaseWriteTask : (ArrayList<DatabaseWriteTask>) operations) {
            databaseWriteTask.run();
        }
        // Inner batches get true from endTransaction without committing, so ROLLBACK is sent only
        // after a failed outermost COMMIT.
        if (!databaseOperationController.endTransaction()) {
            databaseOperationController.executeSql(databaseOperationController.dbHelper.getWritableDatabase(), "ROLLBACK", kCOMMAND, null, null);
        }
    }
}
