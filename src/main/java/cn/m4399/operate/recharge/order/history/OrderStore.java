/*
 * SQLite helper holding one orders table keyed by order number. insert records an order, update
 * sets a flag bit and the status, and the queries read rows newest first into AbnormalOrder
 * arrays.
 */
package cn.m4399.operate.recharge.order.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订单存储（SQLite）：订单号、标志位和状态
 */
class OrderStore extends SQLiteOpenHelper {

    OrderStore(Context context) {
        super(context, "m4399_ope_orders.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE orders (order_no TEXT PRIMARY KEY, flag INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 记录订单（已有则覆盖）
    void insert(String orderNo, int status) {
        // REPLACE deletes the old row and inserts a new one, so the flag resets to its default 0
        // and the row gets a new rowid, which moves it to the top of newest-first lists.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO orders (order_no, status) VALUES (?, ?)",
                new Object[]{orderNo, status});
    }

    // 置标志位 flagIndex 并更新状态
    void update(String orderNo, int flagIndex, int status) {
        // Flags accumulate by OR: flagIndex 2 adds bit value 4, and bits set earlier stay set.
        getWritableDatabase().execSQL("UPDATE orders SET flag = flag | ?, status = ? WHERE order_no = ?",
                new Object[]{1 << flagIndex, status, orderNo});
    }

    AbnormalOrder[] queryAbnormal(int status) {
        return query("SELECT order_no, status FROM orders WHERE status = ? ORDER BY rowid DESC", String.valueOf(status));
    }

    AbnormalOrder[] getAll() {
        return query("SELECT order_no, status FROM orders ORDER BY rowid DESC");
    }

    private AbnormalOrder[] query(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        // The array is sized from the row count, then filled in cursor order.
        AbnormalOrder[] orders = new AbnormalOrder[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            orders[i] = new AbnormalOrder(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        return orders;
    }
}
