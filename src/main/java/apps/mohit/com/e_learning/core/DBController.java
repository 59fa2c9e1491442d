/*
 * Stores the app's content in one local SQLite database through SQLiteOpenHelper and serves it to
 * the activities. Home rows sit at the top; listing rows name their parent home row's objectId in
 * ref_id. getListing and getDetail look rows up by that ref_id, and one Version row holds the
 * content version. Save methods add only objects whose objectId is not yet stored, putting empty
 * text in place of nulls. getHomeList and getListing return null rather than an empty list when
 * nothing matches, and getDetail returns null when no row matches.
 */
package apps.mohit.com.e_learning.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apps.mohit.com.e_learning.Models.DetailPage;
import apps.mohit.com.e_learning.Models.HomePage;
import apps.mohit.com.e_learning.Models.ListingPage;
import apps.mohit.com.e_learning.Models.Version;

import java.util.ArrayList;
import java.util.List;

public class DBController extends SQLiteOpenHelper implements DBService{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold a database of
     * an older version.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "MyDB";

    private static final String TABLE_HOME = "HomePage";
    private static final String TABLE_LISTING = "ListingPage";
    private static final String TABLE_DETAILS = "DetailsPage";
    private static final String TABLE_VERSION = "Version";

    private static final String KEY_ID = "id";
    private static final String KEY_SEQUENCE = "sequence";
    private static final String KEY_OBJECT_ID = "objectId";
    private static final String KEY_REF_ID = "ref_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_FILE_NAME = "fileName";

    private static final String KEY_VERSION = "version";


    public DBController(Context applicationcontext) {
        super(applicationcontext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file is first created. Each table gets an autoincrement id, and
     * every other column is NOT NULL, which is why the save methods substitute empty text for null
     * fields.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        String CREATE_HOME_TABLE = "CREATE TABLE " + TABLE_HOME + "("
                + KEY_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + KEY_OBJECT_ID + " TEXT  NOT NULL,"
                + KEY_SEQUENCE + " INTEGER  NOT NULL,"
                + KEY_TITLE + " TEXT NOT NULL" + ")";
        database.execSQL(CREATE_HOME_TABLE);

        String CREATE_VERSION_TABLE = "CREATE TABLE " + TABLE_VERSION + "("
                + KEY_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + KEY_VERSION + " TEXT NOT NULL" + ")";
        database.execSQL(CREATE_VERSION_TABLE);

        String CREATE_LISTING_TABLE = "CREATE TABLE " + TABLE_LISTING + "("
                + KEY_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + KEY_OBJECT_ID + " TEXT  NOT NULL,"
                + KEY_REF_ID + " TEXT  NOT NULL,"
                + KEY_SEQUENCE + " INTEGER  NOT NULL,"
                + KEY_TITLE + " TEXT NOT NULL" + ")";
        database.execSQL(CREATE_LISTING_TABLE);

        String CREATE_DETAILS_TABLE = "CREATE TABLE " + TABLE_DETAILS + "("
                + KEY_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + KEY_OBJECT_ID + " TEXT  NOT NULL,"
                + KEY_REF_ID + " TEXT  NOT NULL,"
                + KEY_FILE_NAME + " TEXT NOT NULL" + ")";
        database.execSQL(CREATE_DETAILS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    /**
     * Deletes every row before inserting, so the table keeps at most the one row that
     * getLocalVersion reads. With a null version the values are empty, the insert fails and the
     * table is left empty, so getLocalVersion then returns 0.
     */
    public void saveVersion(Version data){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_VERSION);
        ContentValues values = new ContentValues();
        if(data.getVersion()!=null){
            values.put(KEY_VERSION, data.getVersion());
        }
        db.insert(TABLE_VERSION, null, values);
    }
    /**
     * Inserts each page whose objectId is not stored yet, so calling it again with the same list
     * adds nothing. Pages already stored are not updated, even when their title or sequence
     * differs. Each row is written in its own statement, with no shared transaction.
     */
    public void saveHomeData(List<HomePage> listData){
        for(HomePage data : listData) {
            Boolean recordExist = isHomeObjectExist(data.getId());
            if(!recordExist) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                if (data.getTitle() != null) {
                    values.put(KEY_TITLE, data.getTitle());
                } else {
                    values.put(KEY_TITLE, "");
                }
                values.put(KEY_SEQUENCE, data.getSequence());
                if (data.getId() != null) {
                    values.put(KEY_OBJECT_ID, data.getId());
                } else {
                    values.put(KEY_OBJECT_ID, "");
                }
                db.insert(TABLE_HOME, null, values);
            }
        }
    }

    public void saveListingData(List<ListingPage> listData){
        for(ListingPage data : listData) {
            // Uses the same skip-if-present rule as saveHomeData.
            Boolean recordExist = isListingObjectExist(data.getId());
            if(!recordExist) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                if (data.getTitle() != null) {
                    values.put(KEY_TITLE, data.getTitle());
                } else {
                    values.put(KEY_TITLE, "");
                }
                values.put(KEY_SEQUENCE, data.getSequence());
                if (data.getId() != null) {
                    values.put(KEY_OBJECT_ID, data.getId());
                } else {
                    values.put(KEY_OBJECT_ID, "");
                }
                // ref_id links the row to its parent home page's objectId; getListing selects by
                // this column.
                if (data.getRef_id() != null) {
                    values.put(KEY_REF_ID, data.getRef_id());
                } else {
                    values.put(KEY_REF_ID, "");
                }
                db.insert(TABLE_LISTING, null, values);
            }
        }
    }

    /**
     * Follows the same skip-if-present rule keyed on objectId; the stored ref_id is the column
     * that getDetail matches against.
     */
    public void saveDetailsData(List<DetailPage> listData){
        for(DetailPage data : listData) {
            Boolean recordExist = isDetailsObjectExist(data.getId());
            if(!recordExist) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                if (data.getFileName() != null) {
                    values.put(KEY_FILE_NAME, data.getFileName());
                } else {
                    values.put(KEY_FILE_NAME, "");
                }
                if (data.getId() != null) {
                    values.put(KEY_OBJECT_ID, data.getId());
                } else {
                    values.put(KEY_OBJECT_ID, "");
                }
                if (data.getRef_id() != null) {
                    values.put(KEY_REF_ID, data.getRef_id());
                } else {
                    values.put(KEY_REF_ID, "");
                }
                db.insert(TABLE_DETAILS, null, values);
            }
        }
    }
    /**
     * Reads all Version rows but uses only the first; column 1 is the version text that follows
     * the id column. The text must parse as a number, for example "2.1" gives 2.1, or
     * Double.parseDouble throws NumberFormatException. An empty table yields 0.
     */
    public double getLocalVersion(){
        List<Version> versions = new ArrayList<Version>();
        String selectQuery = "SELECT  * FROM " + TABLE_VERSION;

        // getWritableDatabase serves reads too; SQLiteOpenHelper keeps one open database and
        // returns it on each call.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Version v = new Version(cursor.getString(1));
                versions.add(v);
            } while (cursor.moveToNext());
        }
        cursor.close();
        double version = 0;
        if(versions.size()>0){
            Version v = versions.get(0);
            version = Double.parseDouble(v.getVersion());
        }
        return version;
    }
    private Boolean isHomeObjectExist(String objectId){
        // Matches the whole objectId, case included.
        String query = " where " + KEY_OBJECT_ID + " = ?";
        String selectQuery = "select " + KEY_ID + " from " + TABLE_HOME + query;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(objectId)});
        // moveToFirst returns true only when the query found at least one row, which is all this
        // check needs, so only the id column is fetched.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
    /**
     * Same check as isHomeObjectExist, run against the ListingPage table.
     */
    private Boolean isListingObjectExist(String objectId){
        String query = " where " + KEY_OBJECT_ID + " = ?";
        String selectQuery = "select " + KEY_ID + " from " + TABLE_LISTING + query;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(objectId)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }
    private Boolean isDetailsObjectExist(String objectId){
        String query = " where " + KEY_OBJECT_ID + " = ?";
        String selectQuery = "select " + KEY_ID + " from " + TABLE_DETAILS + query;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(objectId)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Returns every home row ordered by ascending sequence, so stored sequences 3, 1, 2 come back
     * as 1, 2, 3. Rows with an equal sequence have no fixed order between them. Returns null when
     * the table is empty.
     */
    public List<HomePage> getHomeList(){
        List<HomePage> homePages = null;
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("select ").append(KEY_OBJECT_ID).append(",")
                .append(KEY_TITLE).append(",")
                .append(KEY_SEQUENCE).append(" from ").append(TABLE_HOME)
                .append(" order by ")
                .append(KEY_SEQUENCE)
                .append(" ASC");
        String selectQuery = queryBuilder.toString();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            homePages = new ArrayList<HomePage>();
            do {
                // Cursor columns follow the select list: 0 objectId, 1 title, 2 sequence.
                HomePage homePage = new HomePage(cursor.getString(0),
                        cursor.getString(1), cursor.getInt(2));
                homePages.add(homePage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return homePages;
    }
    /**
     * Returns the listing rows whose ref_id equals the given objectId, which are the children of
     * one home page, ordered by sequence; returns null when none match.
     */
    public List<ListingPage> getListing(String objectId){
        List<ListingPage> listingPageList = null;
        StringBuilder queryBuilder = new StringBuilder();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("where ").append(KEY_REF_ID)
                .append(" = ? order by ")
                .append(KEY_SEQUENCE)
                .append(" ASC");
        queryBuilder.append("select ").append(KEY_OBJECT_ID).append(",")
                .append(KEY_TITLE).append(",")
                .append(KEY_SEQUENCE).append(",")
                .append(KEY_REF_ID).append(" from ")
                .append(TABLE_LISTING).append(" ").append(whereClause.toString());
        String selectQuery = queryBuilder.toString();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{objectId});

        if (cursor.moveToFirst()) {
            listingPageList = new ArrayList<ListingPage>();
            do {
                // Arguments are passed as objectId, ref_id, title and sequence, so the columns are
                // read out of select order as 0, 3, 1, 2.
                ListingPage listingPage = new ListingPage(cursor.getString(0),
                        cursor.getString(3), cursor.getString(1), cursor.getInt(2));
                listingPageList.add(listingPage);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return listingPageList;
    }

    /**
     * Looks up a detail by ref_id, not by its own objectId. When several rows share that ref_id,
     * only the first one returned is used, and null means none matched.
     */
    public DetailPage getDetail(String objectId){
        DetailPage detailPage = null;
        StringBuilder queryBuilder = new StringBuilder();
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("where ").append(KEY_REF_ID)
                .append(" = ?");
        queryBuilder.append("select ").append(KEY_OBJECT_ID).append(",")
                .append(KEY_FILE_NAME).append(",")
                .append(KEY_REF_ID).append(" from ")
                .append(TABLE_DETAILS).append(" ").append(whereClause.toString());
        String selectQuery = queryBuilder.toString();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{objectId});

        if (cursor.moveToFirst()) {
            // The select yields 0 objectId, 1 fileName and 2 ref_id, while arguments go as
            // objectId, ref_id and fileName, hence the read order 0, 2, 1.
            detailPage = new DetailPage(cursor.getString(0),
                    cursor.getString(2), cursor.getString(1));
        }
        cursor.close();

        return detailPage;
    }

}
