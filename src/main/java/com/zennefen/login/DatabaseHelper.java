/*
 * Defines the local SQLite schema of nine tables and carries it across app updates.
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade when
 * the stored schema version is below 9. onCreate builds every table with its full column list.
 * onUpgrade adds missing columns to xianc and creates any other table that is absent, using
 * checkColumnExist1 to probe xianc before altering it.
 */
package com.zennefen.login;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens zennefen.db. onCreate runs only on a fresh install; existing installs go through onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "zennefen.db";
	  
	  /**
	   * Raising this number is what makes existing installs run onUpgrade, so each schema change
	   * needs a new value plus matching steps in both onCreate and onUpgrade.
	   */
	  private static final int version = 9;

	  /**
	   * Passes a null CursorFactory, so the default cursor type is used for queries.
	   */
	  public DatabaseHelper(Context context) {
	    super(context, DB_NAME, null, version);
	  }
	@Override
	public void onCreate(SQLiteDatabase db) {
		// xianc is created here already holding the sixteen columns that onUpgrade appends to
		// older copies, so a fresh database never needs those ALTER statements.
		String createTable = "create table xianc(id " +
	   		"integer identity(1,1) primary key, " +
	   		"phone  String,chejian String,address String,name String,nowtime String,father  String,father2  String,father3  String,faxian String, "  +
	   		"qrcode String, version String, mycontent String, idv String, checi String, qujian1 String, qujian2 String, jixieshi String, state String, "  + 
	   		"father_xd String, father2_xd String, father3_xd String, "  + "father_xdid String, father2_xdid String, father3_xdid String, "  + 
	   		"faxian2 String, faxian3 String, faxian_xd String, faxian2_xd String, faxian3_xd String, "  + 
	   		"faxian_xdid String, faxian2_xdid String, faxian3_xdid String, mycontent2 String, mycontent3 String)";
	   		db.execSQL(createTable);
	   	
		createTable = "create table lvzhi_x(id " +
	   		"integer identity(1,1) primary key, " +
	   		"leibie  String,xiangdian String,xiangdianid String,zhibiao String,dotime String,myorder String,visiable  String,jianshu  String)";
	   		db.execSQL(createTable);
		createTable = "create table dingwei(id "+
				"integer identity(1,1) primary key, "+
				"phone  String, chejian String, gangwei String, user  String, address String, label String, nowtime String, father  String, returncode String, latitude "+
				"String, lontitude String, radius String, mycontent String, state String, beizhu String)";
				db.execSQL(createTable);
		createTable = "create table renwu(id "+
				"integer identity(1,1) primary key, "+
				"phone  String, user String, content String, startdate  String, enddate String, doperson String, creattime String, phonecreattime String, reply "+
				" String, do String, dotime String, serverid String, leibie String)";
				db.execSQL(createTable);
				createTable = "create table dongtai(id "+
				"integer identity(1,1) primary key, "+
				"user String, content String, time  String, updatewhat String, type String, serverid String, do String)";
				db.execSQL(createTable);
		createTable = "create table zhiban(id "+
				"integer identity(1,1) primary key, "+
				"yeari String, monthi String, dayi  String)";
				db.execSQL(createTable);
		// Unlike the tables above, request, gps and tongshi declare id as a plain integer with no
		// primary key. SQLite fills in no id for them on insert, so any id value must come from
		// the code that inserts the row.
		createTable = "create table request(id "+
				"integer , "+
				"phone  String, user String, content String, startdate  String, enddate String, doperson String, creattime String, phonecreattime String, reply "+
				" String, do String, dotime String, serverid String, leibie String)";
				db.execSQL(createTable);
		createTable = "create table gps(id "+
				 "integer , "+
				 "phone  String, user String, chejian String, gangwei  String, address String, nowtime String, father String, returncode String, latitude " +
				 " String, lontitude String, radius String, mycontent String, label String, serverid String)";
				 				 db.execSQL(createTable);		
		createTable = "create table tongshi(id "+
				 "integer , "+
				"phone  String, name String, chejian String, gangwei2  String, gangwei3 String, freeze String, leibie String, level String)";
				 db.execSQL(createTable);
	}

	
	/**
	 * Runs the same steps whatever the old version is, so each step must cope with a database that
	 * already has its change. That is why the column batch is guarded by a check and the tables
	 * use "if not exists".
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// faxian2 alone stands for all sixteen columns, so the batch assumes xianc holds either
		// all of them or none. If xianc itself is missing, the check also returns false, because
		// checkColumnExist1 swallows the query's exception, and the first ALTER then throws.
		if(!checkColumnExist1(db,"xianc","faxian2")){
			// SQLite's ALTER TABLE accepts one ADD COLUMN per statement, so the sixteen columns
			// are added one statement after another.
			String  createTable = "ALTER TABLE xianc  ADD COLUMN father_xd String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN father_xdid String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN father2_xd String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN father2_xdid String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN father3_xd String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN father3_xdid String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian_xd String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian_xdid String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian2 String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian2_xd String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian2_xdid String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian3 String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian3_xd String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN faxian3_xdid String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN mycontent2 String";
			db.execSQL(createTable);
			createTable = "ALTER TABLE xianc  ADD COLUMN mycontent3 String";
			db.execSQL(createTable);
		}
	
   		// The remaining eight tables use the same column lists as onCreate. An upgrade from any
   		// older version adds only the tables it lacks and leaves tables already present, and their
   		// rows, unchanged. The columns of an existing table are not altered by these statements.
   		String createTable = "create table if not exists lvzhi_x(id " +
   		"integer identity(1,1) primary key, " +
   		"leibie  String,xiangdian String,xiangdianid String,zhibiao String,dotime String,myorder String,visiable  String,jianshu  String)";
   		db.execSQL(createTable);
		createTable = "create table if not exists dingwei(id "+
				"integer identity(1,1) primary key, "+
				"phone  String, chejian String, gangwei String, user  String, address String, label String, nowtime String, father  String, returncode String, latitude "+
				"String, lontitude String, radius String, mycontent String, state String, beizhu String)";
				db.execSQL(createTable);
		createTable = "create table if not exists renwu(id "+
				"integer identity(1,1) primary key, "+
				"phone  String, user String, content String, startdate  String, enddate String, doperson String, creattime String, phonecreattime String, reply "+
				" String, do String, dotime String, serverid String, leibie String)";
				db.execSQL(createTable);
		createTable = "create table if not exists dongtai(id "+
				"integer identity(1,1) primary key, "+
					"user String, content String, time  String, updatewhat String, type String, serverid String, do String)";
				db.execSQL(createTable);
		createTable = "create table if not exists zhiban(id "+
				"integer identity(1,1) primary key, "+
				"yeari String, monthi String, dayi  String)";
				db.execSQL(createTable);
				createTable = "create table if not exists request(id "+
						"integer , "+
						
						"phone  String, user String, content String, startdate  String, enddate String, doperson String, creattime String, phonecreattime String, reply "+
						" String, do String, dotime String, serverid String, leibie String)";
						db.execSQL(createTable);
				createTable = "create table if not exists gps(id "+
							 "integer , "+
							 "phone  String, user String, chejian String, gangwei  String, address String, nowtime String, father String, returncode String, latitude " +
							 " String, lontitude String, radius String, mycontent String, label String, serverid String)";
							 				 db.execSQL(createTable);		
							 				createTable = "create table if not exists tongshi(id "+
							 						 "integer , "+
							 						"phone  String, name String, chejian String, gangwei2  String, gangwei3 String, freeze String, leibie String, level String)";
							 						 db.execSQL(createTable);		  
	}
	  /** 
     * 检查表的某一个字段是否存在 
     * @param db 数据库 
     * @param tableName 表名 
     * @param columnName 字段名 返回true存在
     */ 
    private boolean checkColumnExist1(SQLiteDatabase db, String tableName 
                                      , String columnName) 
    { 
       boolean result = false ; 
      Cursor cursor = null ; 
       
       try{ 
         // LIMIT 0 returns no rows, but the cursor still carries the table's column names.
         // getColumnIndex can therefore look up the column without reading any data, and it gives
         // -1 when the name is absent.
         cursor = db.rawQuery( "SELECT * FROM " + tableName 
                                    + " LIMIT 0" , null ); 
         result = cursor != null && cursor.getColumnIndex(columnName) != -1 ; 
       } catch (Exception e) { 
       } finally { 
         // Closing in finally releases the cursor even when the lookup throws. Any exception, such
         // as a missing table, leaves result false.
         if (null != cursor && !cursor.isClosed()) { 
          cursor.close() ; 
         } 
       } 
       
       return result ; 
     } 
	
}
