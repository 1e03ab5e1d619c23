/*
 * Stores and reads rows of the users table for the User entity through the Room library. The
 * constructor builds three reusable write helpers: an insert-or-replace, an update keyed by id,
 * and a delete of every row. Each suspending write runs one of them inside its own database
 * transaction. Reads fetch only the first row. getUser wraps that query in a Flow that runs again
 * whenever the users table changes, while getUserSync runs it once and hands the result to the
 * continuation. Both reads map the cursor columns into a new User and store onboardingCompleted as
 * an integer.
 */
package com.jaldenix.app.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jaldenix.app.data.database.entity.User;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // Database handle shared by the three write helpers and by every callable below; all
  // transactions and queries in this class go through it.
  private final RoomDatabase db;

  // Insert helper whose OR REPLACE clause makes a row with a clashing key overwrite the existing
  // row instead of failing.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // Update helper that finds its target row by the entity's id, bound as the last placeholder.
  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  // Compiled delete statement that is reused across calls, so every acquire must be matched by a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL and passes any other id through unchanged.
        // For example, a User with id 0 is inserted with a NULL id, while a User with id 5 is
        // written with id 5 and, under OR REPLACE, replaces any row already holding 5.
        return "INSERT OR REPLACE INTO `users` (`id`,`educationStage`,`schoolType`,`gradeYear`,`schoolStartHour`,`schoolEndHour`,`preferredSessionMinutes`,`preferredStudyTime`,`onboardingCompleted`,`firebaseUid`,`activeTheme`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final User entity) {
        // Placeholders are numbered from 1 in the same order as the column list in createQuery, so
        // adding or reordering a column means changing both places together.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getEducationStage());
        statement.bindString(3, entity.getSchoolType());
        statement.bindLong(4, entity.getGradeYear());
        statement.bindLong(5, entity.getSchoolStartHour());
        statement.bindLong(6, entity.getSchoolEndHour());
        statement.bindLong(7, entity.getPreferredSessionMinutes());
        statement.bindString(8, entity.getPreferredStudyTime());
        // The boolean is written as 1 or 0 because the column is bound as an integer; the readers
        // below turn it back with a non-zero test.
        final int _tmp = entity.getOnboardingCompleted() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindString(10, entity.getFirebaseUid());
        statement.bindString(11, entity.getActiveTheme());
        statement.bindLong(12, entity.getCreatedAt());
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation cancel this statement with an error, which then
        // rolls back the surrounding transaction in updateUser. Twelve SET placeholders are
        // followed by a thirteenth for the WHERE key.
        return "UPDATE OR ABORT `users` SET `id` = ?,`educationStage` = ?,`schoolType` = ?,`gradeYear` = ?,`schoolStartHour` = ?,`schoolEndHour` = ?,`preferredSessionMinutes` = ?,`preferredStudyTime` = ?,`onboardingCompleted` = ?,`firebaseUid` = ?,`activeTheme` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final User entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getEducationStage());
        statement.bindString(3, entity.getSchoolType());
        statement.bindLong(4, entity.getGradeYear());
        statement.bindLong(5, entity.getSchoolStartHour());
        statement.bindLong(6, entity.getSchoolEndHour());
        statement.bindLong(7, entity.getPreferredSessionMinutes());
        statement.bindString(8, entity.getPreferredStudyTime());
        final int _tmp = entity.getOnboardingCompleted() ? 1 : 0;
        statement.bindLong(9, _tmp);
        statement.bindString(10, entity.getFirebaseUid());
        statement.bindString(11, entity.getActiveTheme());
        statement.bindLong(12, entity.getCreatedAt());
        // The WHERE key uses the same id bound to SET `id`, so the matching row keeps its id and
        // only the other columns change.
        statement.bindLong(13, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row in users is removed.
        final String _query = "DELETE FROM users";
        return _query;
      }
    };
  }

  @Override
  public Object insertUser(final User user, final Continuation<? super Long> $completion) {
    // The true flag asks Room to run the callable as a transaction. The explicit begin and end
    // inside the callable also wrap the insert in a transaction.
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally rolls the work back.
        db.beginTransaction();
        try {
          // The returned Long is the row id reported for the written row, which callers can use
          // when the id was sent as 0.
          final Long _result = __insertionAdapterOfUser.insertAndReturnId(user);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateUser(final User user, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The update count from handle is discarded, so updating a User whose id matches no row
          // changes nothing and raises no error.
          __updateAdapterOfUser.handle(user);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquiring the shared statement outside the transaction lets the outer finally release it
        // even when beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<User> getUser() {
    // LIMIT 1 with no ORDER BY means that, if several rows exist, which one comes back is not
    // fixed by this query.
    final String _sql = "SELECT * FROM users LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list makes Room run the callable again after any write to users and emit the new
    // result. The flow emits null while the table is empty.
    return CoroutinesRoom.createFlow(db, false, new String[] {"users"}, new Callable<User>() {
      @Override
      @Nullable
      public User call() throws Exception {
        // No cancellation signal is passed here, so a query that has already started in this flow
        // runs to the end.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Indexes are looked up by name, and a missing column throws here instead of reading the
          // wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEducationStage = CursorUtil.getColumnIndexOrThrow(_cursor, "educationStage");
          final int _cursorIndexOfSchoolType = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolType");
          final int _cursorIndexOfGradeYear = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeYear");
          final int _cursorIndexOfSchoolStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolStartHour");
          final int _cursorIndexOfSchoolEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolEndHour");
          final int _cursorIndexOfPreferredSessionMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredSessionMinutes");
          final int _cursorIndexOfPreferredStudyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredStudyTime");
          final int _cursorIndexOfOnboardingCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "onboardingCompleted");
          final int _cursorIndexOfFirebaseUid = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseUid");
          final int _cursorIndexOfActiveTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTheme");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final User _result;
          // moveToFirst returns false on an empty result, which leads to the null branch instead
          // of reading from an empty cursor.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpEducationStage;
            _tmpEducationStage = _cursor.getString(_cursorIndexOfEducationStage);
            final String _tmpSchoolType;
            _tmpSchoolType = _cursor.getString(_cursorIndexOfSchoolType);
            final int _tmpGradeYear;
            _tmpGradeYear = _cursor.getInt(_cursorIndexOfGradeYear);
            final int _tmpSchoolStartHour;
            _tmpSchoolStartHour = _cursor.getInt(_cursorIndexOfSchoolStartHour);
            final int _tmpSchoolEndHour;
            _tmpSchoolEndHour = _cursor.getInt(_cursorIndexOfSchoolEndHour);
            final int _tmpPreferredSessionMinutes;
            _tmpPreferredSessionMinutes = _cursor.getInt(_cursorIndexOfPreferredSessionMinutes);
            final String _tmpPreferredStudyTime;
            _tmpPreferredStudyTime = _cursor.getString(_cursorIndexOfPreferredStudyTime);
            final boolean _tmpOnboardingCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOnboardingCompleted);
            // Any non-zero stored value reads as true; for example 1 or 2 give true and only 0
            // gives false.
            _tmpOnboardingCompleted = _tmp != 0;
            final String _tmpFirebaseUid;
            _tmpFirebaseUid = _cursor.getString(_cursorIndexOfFirebaseUid);
            final String _tmpActiveTheme;
            _tmpActiveTheme = _cursor.getString(_cursorIndexOfActiveTheme);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new User(_tmpId,_tmpEducationStage,_tmpSchoolType,_tmpGradeYear,_tmpSchoolStartHour,_tmpSchoolEndHour,_tmpPreferredSessionMinutes,_tmpPreferredStudyTime,_tmpOnboardingCompleted,_tmpFirebaseUid,_tmpActiveTheme,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The same query object is reused each time the flow runs again, so it cannot be released
        // after a single call. It is released here instead, when the callable object is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Object getUserSync(final Continuation<? super User> $completion) {
    final String _sql = "SELECT * FROM users LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the read runs without a transaction, like the Flow version, but it runs once and
    // resumes the continuation with the User or null.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<User>() {
      @Override
      @Nullable
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEducationStage = CursorUtil.getColumnIndexOrThrow(_cursor, "educationStage");
          final int _cursorIndexOfSchoolType = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolType");
          final int _cursorIndexOfGradeYear = CursorUtil.getColumnIndexOrThrow(_cursor, "gradeYear");
          final int _cursorIndexOfSchoolStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolStartHour");
          final int _cursorIndexOfSchoolEndHour = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolEndHour");
          final int _cursorIndexOfPreferredSessionMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredSessionMinutes");
          final int _cursorIndexOfPreferredStudyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredStudyTime");
          final int _cursorIndexOfOnboardingCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "onboardingCompleted");
          final int _cursorIndexOfFirebaseUid = CursorUtil.getColumnIndexOrThrow(_cursor, "firebaseUid");
          final int _cursorIndexOfActiveTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTheme");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final User _result;
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpEducationStage;
            _tmpEducationStage = _cursor.getString(_cursorIndexOfEducationStage);
            final String _tmpSchoolType;
            _tmpSchoolType = _cursor.getString(_cursorIndexOfSchoolType);
            final int _tmpGradeYear;
            _tmpGradeYear = _cursor.getInt(_cursorIndexOfGradeYear);
            final int _tmpSchoolStartHour;
            _tmpSchoolStartHour = _cursor.getInt(_cursorIndexOfSchoolStartHour);
            final int _tmpSchoolEndHour;
            _tmpSchoolEndHour = _cursor.getInt(_cursorIndexOfSchoolEndHour);
            final int _tmpPreferredSessionMinutes;
            _tmpPreferredSessionMinutes = _cursor.getInt(_cursorIndexOfPreferredSessionMinutes);
            final String _tmpPreferredStudyTime;
            _tmpPreferredStudyTime = _cursor.getString(_cursorIndexOfPreferredStudyTime);
            final boolean _tmpOnboardingCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOnboardingCompleted);
            _tmpOnboardingCompleted = _tmp != 0;
            final String _tmpFirebaseUid;
            _tmpFirebaseUid = _cursor.getString(_cursorIndexOfFirebaseUid);
            final String _tmpActiveTheme;
            _tmpActiveTheme = _cursor.getString(_cursorIndexOfActiveTheme);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new User(_tmpId,_tmpEducationStage,_tmpSchoolType,_tmpGradeYear,_tmpSchoolStartHour,_tmpSchoolEndHour,_tmpPreferredSessionMinutes,_tmpPreferredStudyTime,_tmpOnboardingCompleted,_tmpFirebaseUid,_tmpActiveTheme,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query runs only once here, so its statement is released right after the cursor
          // closes, unlike in getUser.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because this class needs no type converters; the boolean column is
  // converted inline by the writers and readers above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
