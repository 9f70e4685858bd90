/*
 * Runs database work on a single background HandlerThread named DbQueryWorker, shared by all
 * instances. Callers post an AsyncRequest whose arg1 picks the operation: 2 insert, 3 update, 4
 * delete, 5 raw SQL, 6 custom task. The worker stores the outcome in the request and posts it back
 * to replyTo with the same what and arg1. The outer handler runs on the main looper, and insert
 * and query give a synchronous path on the caller's thread.
 */
package com.prilaro.magicintuition.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.prilaro.magicintuition.common.base.SharedBuffers;
import com.prilaro.magicintuition.common.tasks.BaseTask;

@SuppressWarnings("WeakerAccess")
public class AsyncDatabase extends Handler implements SharedBuffers {
	
	private final Handler workerHandler;
	/**
	 * Static so every instance posts to the same worker thread, which keeps database operations
	 * serialized in one queue.
	 */
	private static Looper workerLooper;
	
	public final DatabaseHelper dbHelper;
	private static AsyncDatabase instance;
	
	/**
	 * Created lazily on the first call, and the same instance is returned afterwards.
	 */
	public static AsyncDatabase getInstance() {
		if (instance == null) {
			instance = new AsyncDatabase();
		}
		return instance;
	}


	public AsyncDatabase() {
		super( Looper.getMainLooper() );

		// The class lock ensures only one worker thread is started, even if two constructors run
		// at once.
		synchronized (AsyncDatabase.class) {
			if (workerLooper == null) {
				HandlerThread workerThread = new HandlerThread("DbQueryWorker");
				workerThread.start();
				workerLooper = workerThread.getLooper();
			}
		}
		workerHandler = new WorkerHandler(workerLooper);
		dbHelper = DatabaseHelper.getInstance();
	}

	protected final class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message workerMsg) {
			// msg.obj must be an AsyncRequest; what is passed back untouched for the receiver's
			// own use.
			final AsyncRequest request = (AsyncRequest) workerMsg.obj;
			final Handler replyTo = request.replyTo;
			final int whatOper = workerMsg.what;
			final int subOper = workerMsg.arg1;
			final SQLiteDatabase db;

			// An unknown arg1 matches no case, so no work is done, but a reply is still sent
			// below.
			switch (subOper) {
				case 2: { // insert
					db = dbHelper.getWritableDatabase();
					// Insert stores the new row id, or -1; update and delete the number of rows.
					request.result = db.insert(request.table, null, request.values);
				} break;

				case 3: { // update
					db = dbHelper.getWritableDatabase();
					request.result = db.update(request.table, request.values, request.selection, null);
				} break;

				case 4: { // delete
					db = dbHelper.getWritableDatabase();
					request.result = db.delete(request.table, request.selection, null);
				} break;

				case 5: { // raw SQL statements
					// A single statement runs directly; two or more go through workerSQL, so they
					// commit together or not at all.
					if (request.statements.length == 1) {
						db = dbHelper.getWritableDatabase();
						db.execSQL(request.statements[0]);
					} else {
						workerSQL(request.statements);
					}
				} break;

				case 6: { // custom task
					request.task.run();
				} break;
			}
			// A null replyTo means fire-and-forget; the reply keeps what and arg1 so the receiver
			// can tell which operation finished.
			if (replyTo != null) {
				Message reply = replyTo.obtainMessage(whatOper);
				reply.obj = request;
				reply.arg1 = workerMsg.arg1;
				reply.sendToTarget();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		final AsyncRequest request = (AsyncRequest) msg.obj;

		// The casts match what the worker stored: a Long from insert, an Integer from update and
		// delete.
		switch (msg.arg1) {
			case 2: {
				long id = (Long)request.result;
			} break;

			case 3:

			case 4: {
				int qtty = (Integer)request.result;
			} break;
		}
	}

	/**
	 * Each operation reads only its own fields: table and values for insert, plus selection for
	 * update, table and selection for delete, statements for raw SQL, and task for custom work.
	 */
	protected static final class AsyncRequest {
		public String table;
		public ContentValues values;
		public String selection;
		public String[] statements;
		public BaseTask task;

		public Object result;
		public Handler replyTo;
	}



	/**
	 * Runs on the calling thread, not the worker, and returns the new row id or -1.
	 */
	public final long insert(String table, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.insert(table, null, values);
	}



	/**
	 * Runs synchronously on the calling thread, and the caller owns and must close the returned
	 * cursor.
	 */
	public final Cursor query(String sql) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery(sql, null);
	}

	protected final void workerSQL(String[] statements) {
		final SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		// If any statement throws, the exception is printed and success is never marked, so
		// endTransaction rolls everything back. For example, with three statements where the
		// second fails, the first is undone and the third never runs.
		db.beginTransaction();
		try {
			for (String statement : statements) db.execSQL(statement);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
	}
}
