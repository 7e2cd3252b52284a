// Stand-in for the app's sign-in, which this screen does not hold: it leaves the
// signed-in parent's row in the table SchoolParent of the database SchoolParent,
// for a student of the fee ledger (ledger.json), as the rest of the app does.
package standin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class SignIn {

  public static void signIn(Context context, String studentId) throws Exception {
    JSONObject student = SchoolServer.ledger().getJSONObject("students").getJSONObject(studentId);
    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("SchoolParent"), null);
    database.execSQL("create table if not exists SchoolParent"
            + " (uemail text, student_name text, mute text, ulogin text, school_id text, student_id text)");
    database.execSQL("delete from SchoolParent");
    database.execSQL("insert into SchoolParent values (?, ?, ?, ?, ?, ?)", new Object[] {student.getString("uemail"),
        student.getString("student_name"), "0", "1", student.getString("school_id"), studentId});
    database.close();
  }
}
