/*
 * Holds one process-wide SQLiteOpenHelper, built by getInstance, for a version 1 database. On
 * first open, onCreate runs the schema script statement by statement. Every read goes through
 * query, which turns rows into maps of column name to text; the two price lookups keep only the
 * first row. Writes are single inserts through ContentValues, and deletes by saleDate.
 */
package net.bralenex.namaeGoodsPrice;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's database: average prices, purchase records and button link accesses not yet sent.
 * Created on first use from assets/database.sql.
 */
public class SqliteData extends SQLiteOpenHelper {

	/**
	 * Static and package-visible: the tests close the helper and set this to null, so the next
	 * getInstance call builds a fresh one.
	 */
	static SqliteData instance;

	private final AssetManager assetManager;

	private SqliteData(Context context, AssetManager assetManager) {
		// The application context keeps the singleton from holding any activity. Because onUpgrade
		// is empty, raising the version number would run it and change nothing.
		super(context.getApplicationContext(), "namaeGoodsPrice.db", null, 1);
		this.assetManager = assetManager;
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper. Later calls ignore their
	 * arguments, so the first caller's asset manager is the one kept.
	 */
	public static synchronized SqliteData getInstance(Context context, AssetManager assetManager) {
		if (instance == null) {
			instance = new SqliteData(context, assetManager);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// テーブルと平均価格をSQLファイルから作成
		try (InputStream in = assetManager.open("database.sql")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole script is read into memory until read returns -1.
			for (int len; (len = in.read(buf)) >= 0; ) {
				out.write(buf, 0, len);
			}
			// Splitting is on every semicolon, so the script must not contain one inside a string
			// literal or a statement body. Blank pieces, such as the text after the last
			// semicolon, are skipped.
			for (String sql : out.toString("UTF-8").split(";")) {
				if (sql.trim().length() != 0) {
					db.execSQL(sql);
				}
			}
		} catch (IOException e) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so an unreadable script aborts
			// the open without recording a version, and onCreate runs again on the next open.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Every row of the query as a Map from column name to its value as text. */
	private List<Map<String, String>> query(String sql, String... args) {
		List<Map<String, String>> list = new ArrayList<>();
		// Arguments are bound as text, and the cursor is closed even if reading a row throws.
		try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<>();
				// A NULL column maps to null, and integer columns come back as decimal text, for
				// example 1500 as "1500".
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// getString would round a REAL to six digits.
					map.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(cursor.getDouble(i)) : cursor.getString(i));
				}
				list.add(map);
			}
		}
		return list;
	}

	private Map<String, String> first(List<Map<String, String>> list) {
		// A miss yields an empty map rather than null, so callers can call get on it directly and
		// receive null for any column.
		return list.isEmpty() ? new HashMap<>() : list.get(0);
	}

	// ミルクの平均価格(milkType, price)
	public Map milkPrice(String maker, String size) {
		// Maker and size must match exactly. With no ORDER BY, if several rows match, only
		// whichever row SQLite returns first is used.
		return first(query("SELECT milkType, price FROM milk_price WHERE maker = ? AND size = ?", maker, size));
	}

	// おむつ1枚あたりの平均価格(price)
	public Map diaperPrice(String maker, String diaperType, String size) {
		return first(query("SELECT price FROM diaper_price WHERE maker = ? AND diaperType = ? AND size = ?", maker, diaperType, size));
	}

	public void insertMilkRecord(String maker, String milkType, String size, double price, int salePrice, long saleDate, String memo) {
		ContentValues values = new ContentValues();
		values.put("maker", maker);
		values.put("milkType", milkType);
		values.put("size", size);
		values.put("price", price);
		values.put("salePrice", salePrice);
		// saleDate is a millisecond timestamp. It also sorts the history and is the key that
		// deleteMilkRecord uses.
		values.put("saleDate", saleDate);
		values.put("memo", memo);
		getWritableDatabase().insert("milk_record", null, values);
	}

	public void insertDiaperRecord(String maker, String diaperType, String size, double price, double saleOnePrice, int salePrice, int saleNumber, long saleDate, String memo) {
		ContentValues values = new ContentValues();
		values.put("maker", maker);
		values.put("diaperType", diaperType);
		values.put("size", size);
		values.put("price", price);
		values.put("saleOnePrice", saleOnePrice);
		values.put("salePrice", salePrice);
		values.put("saleNumber", saleNumber);
		values.put("saleDate", saleDate);
		values.put("memo", memo);
		getWritableDatabase().insert("diaper_record", null, values);
	}

	// 履歴(新しい順)
	public List milkRecord(String maker, String milkType, String size) {
		return query("SELECT * FROM milk_record WHERE maker = ? AND milkType = ? AND size = ? ORDER BY saleDate DESC", maker, milkType, size);
	}

	public List diaperRecord(String maker, String diaperType, String size) {
		return query("SELECT * FROM diaper_record WHERE maker = ? AND diaperType = ? AND size = ? ORDER BY saleDate DESC", maker, diaperType, size);
	}

	// 履歴のある種類の一覧
	public List milkRecordKind() {
		// Each distinct product appears once, sorted so that list positions are stable; the
		// history list uses these rows as its items.
		return query("SELECT DISTINCT maker, milkType, size FROM milk_record ORDER BY maker, milkType, size");
	}

	public List diaperRecordKind() {
		return query("SELECT DISTINCT maker, diaperType, size FROM diaper_record ORDER BY maker, diaperType, size");
	}

	public void deleteMilkRecord(long saleDate) {
		// Every row of this table with exactly this saleDate is removed, whatever its product,
		// because the timestamp is the only key used.
		getWritableDatabase().delete("milk_record", "saleDate = ?", new String[]{String.valueOf(saleDate)});
	}

	public void deleteDiaperRecord(long saleDate) {
		getWritableDatabase().delete("diaper_record", "saleDate = ?", new String[]{String.valueOf(saleDate)});
	}

	// ボタンリンク押下の一時保存
	public void insertButtonLinkAccessTemp(String buttonName, int year, int month, int day) {
		ContentValues values = new ContentValues();
		values.put("buttonName", buttonName);
		values.put("year", year);
		values.put("month", month);
		values.put("day", day);
		getWritableDatabase().insert("button_link_access_temp", null, values);
	}
}
