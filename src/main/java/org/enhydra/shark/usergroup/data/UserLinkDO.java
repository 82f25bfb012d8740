/*
 * Maps one row of the SHKUserGroupTable table to a data object with optimistic versioning and a
 * class-wide data-struct cache; the row is a link holding the object id of a UserDO row (userid)
 * and of a GroupDO row (groupid). The static initializer reads driver options, picks and
 * configures the cache, and may preload it. Each instance keeps a clean, read-only originalData
 * struct, which ceInternal can take straight from that cache, and a writable duplicate in data
 * that the first write creates. save, commit, delete and unDelete resolve a transaction and call
 * modifyDO, which saves dirty referenced user and group DOs first and then hands this DO to the
 * transaction for insert, update or delete. The statement builders produce the SQL for those
 * steps, and on success the finalize methods fold data back into originalData and update the
 * cache.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBQuery;
import com.lutris.appserver.server.sql.DBRowUpdateException;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManager;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ExtendedDBConnection;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.appserver.server.sql.StandardDatabaseManager;
import com.lutris.appserver.server.sql.standard.DatabaseConfiguration;
import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;
import com.lutris.classloader.MultiClassLoader;
import com.lutris.dods.builder.generator.dataobject.GenericDO;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import com.lutris.dods.builder.generator.query.QueryBuilder;
import com.lutris.dods.builder.generator.query.QueryException;
import com.lutris.dods.builder.generator.query.RDBColumn;
import com.lutris.dods.builder.generator.query.RDBColumnValue;
import com.lutris.dods.builder.generator.query.RDBRow;
import com.lutris.dods.builder.generator.query.RDBTable;
import com.lutris.dods.builder.generator.query.RefAssertionException;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.enhydra.dods.Common;
import org.enhydra.dods.DODS;
import org.enhydra.dods.DriverDependencies;
import org.enhydra.dods.cache.CacheAdministration;
import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.ConfigurationAdministration;
import org.enhydra.dods.cache.DataStructCache;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.cache.UpdateConfigurationAdministration;
import org.enhydra.dods.exceptions.AssertionDataObjectException;
import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.Statistics;
import org.enhydra.xml.XMLConfig;

/**
 * Each instance stands for one link row. The row's own oid and version live in the current data
 * struct, and the two columns hold foreign object ids. The resolved UserDO and GroupDO are kept in
 * valueOfUserid and valueOfGroupid so they are not looked up again on every call.
 */
public class UserLinkDO extends GenericDO implements UserLinkDOI, Serializable {

  /**
   * Table name used to build every SQL statement, cache handle and configuration section name in
   * this class.
   */
  public  static final String       tableName         = "SHKUserGroupTable";
  public  static final RDBTable     table             = new RDBTable(tableName);
  /**
   * Stays null when OrderedResultSet is absent, "oldStyle" or an unknown value; true for
   * "withPrefix" and false for "noPrefix". ceInternal(ResultSet) tests it to choose between two
   * ways of building a DO from a result set row.
   */
  private static       Boolean      useOrderedWithTable       = null;
  /**
   * Set only from the UseBinaryStreamForLongvarchar driver property. "true" or "false" are matched
   * case-insensitively, and any other value keeps false.
   */
  private static       boolean      useBinaryStreamForLongvarchar  = false; 
  /**
   * Column list built by initColumnsNameString. It stays null if OrderedResultSet has an
   * unrecognised value, because that branch does not call the initializer.
   */
  static               String       columnsNameString = null;

  /**
   * Written by delete(dbt, rootDO). When true, modifyDO resets the transaction's list of deleted
   * DOs after this DO has been deleted.
   */
  private boolean isRootDeleteNode = true;
  /**
   * Lazily read from the table configuration; -1 means not read yet. getInsertStatement adds the
   * oid column when the value is 1 and uses the extended prepareStatement call when it is 2.
   */
  private static int objectIdentityType = -1;
  /**
   * Set in the static initializer when the cache reports an asynchronous load priority of zero or
   * more. __refreshCache and __enableCaching reset it to false after loading.
   */
  private static boolean asynchCacheLoadNeeded = false;
  /**
   * Cleared by calculateCacheParameters once the table has at least the configured simple-cache
   * row count.
   */
  private static boolean simpleCacheUsed = true;
  public  static final RDBColumn    PrimaryKey        = new RDBColumn(table, get_primaryKeyName());
  protected static final boolean    notUsingOId       = false;

  // Transient Data
  private UserLinkDataStruct data              = null;
  /**
   * The transaction this DO belongs to. setTransaction fills it only while it is still null, so
   * the first transaction assigned stays in place.
   */
  private DBTransaction     transaction       = null;

  /**
   * Filled from the cache by get_statistics. The insert, update and delete statement builders and
   * ceInternal count their work on it.
   */
  protected static Statistics        statistics;
  /**
   * One cache object is shared by all instances of this class. It holds data structs keyed
   * "database.table.oid", and cache administrations 0 to 3 are the data-struct, simple query,
   * complex query and multi-join caches, as the debug output in ceInternal labels them.
   */
  protected static DataStructCache   cache;
  /**
   * True when the whole table is expected to sit in the cache. It then changes how ceInternal
   * decides whether to load, and addToCache rejects empty structs.
   */
  protected static boolean           isFullCacheNeeded = false;
  /**
   * Directory or other location used by saveCaches and loadCaches. It is read from the database
   * manager configuration in readCacheConfiguration.
   */
  private static   String            cachePersistenceRoot = null;
  /**
   * JNDI name of the JTA transaction manager. __beginTx looks it up once and __endTx reuses it.
   */
  protected static String            __tmln;
  /**
   * Set by disableCaching. __enableCaching does nothing unless it is true.
   */
  private static   boolean           isDisabledCaching = false;
  /**
   * Logical database used when no transaction supplies one. get_logicalDBName fills it with the
   * default database on first use.
   */
  private static   String            logicalDbName;
  static DriverDependencies          driverDependencies;

  /**
   * String form of the oid, set by set_OId. equals, hashCode and hasMatchingHandle compare on it,
   * and get_Handle throws while it is null.
   */
  private String __the_handle;
	/**
	 * Marks the DO as deleted inside a transaction. This is separate from isDeletedFromDatabase,
	 * which is set once a delete statement has been built.
	 */
	protected boolean deleted;

 static {
  // Registers this DO class, its table and the two referenced DO classes with ExtendedTxFactory,
  // when that class can be found on the classpath. It is found by reflection, so a missing class
  // or method is skipped quietly and the rest of class setup still runs.
  useOrderedWithTable = null;
  try {
          Method m = Class.forName("org.enhydra.dods.dbtransaction.ExtendedTxFactory").getMethod("registerDO",
                        String.class, String.class, String[].class, String[].class);
          m.invoke(null, new Object[] { 
                  tableName,
                  "org.enhydra.shark.usergroup.data.UserLinkDO",
                  new String[] {},
                  new String[] { 
                                 "org.enhydra.shark.usergroup.data.UserDO",
                                 "org.enhydra.shark.usergroup.data.GroupDO",
                                 }
            });
  } catch (ClassNotFoundException e) {
      // Guess the class doesnt exists, so try next
  } catch (IllegalAccessException e) {
      // Other reflection failures are only printed to standard error; class initialization carries
      // on.
      System.err.println("Oops!" + e); // This should not happen
  } catch (InvocationTargetException e) {
      System.err.println("Oops!" + e); 
  } catch (IllegalArgumentException e) {
      System.err.println("Oops!" + e); 
  } catch (SecurityException e) {
      // This probably also means the class doesnt exists
  } catch (NoSuchMethodException e)  {
      // This probably also means the class doesnt exists
  }

  // Reads driver options, builds the cache and may preload it. Any exception escaping this block
  // is swallowed at its end, so loading the class does not fail here, but the steps after the
  // failing one are skipped.
  try {
     logicalDbName = DODS.getDatabaseManager().getDefaultDB();
     String dbName = logicalDbName;
       
     String driverProperty;
     // The default is false; unreadable configuration or an unrecognised value leaves it that way.
     useBinaryStreamForLongvarchar = false;   
     try {
          driverProperty = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("UseBinaryStreamForLongvarchar");
          if((driverProperty != null)) {
              if(driverProperty.equalsIgnoreCase("true"))  
                  useBinaryStreamForLongvarchar = true;
              else if(driverProperty.equalsIgnoreCase("false"))
                  useBinaryStreamForLongvarchar = false;
              else {
                  UserLinkDO.printMsg(7,"UserLinkDO : Illegal value for UseBinaryStreamForLongarchar parameter. Using default. ");
              }
          }
     } catch (com.lutris.appserver.server.sql.DatabaseManagerException e1) {
               // not set, default is used
               UserLinkDO.printMsg(7,"UserLinkDO : Unable to read configuration for UseBinaryStreamForLongarchar. Using default. ");
     }
     // OrderedResultSet chooses the column list. Absent or "oldStyle" gives "SHKUserGroupTable.*",
     // while "withPrefix" and "noPrefix" give an explicit list whose prefix differs by the flag.
     useOrderedWithTable = null;
     try {
          driverProperty = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("OrderedResultSet");
          if((driverProperty != null)) {
              if(driverProperty.equalsIgnoreCase("oldStyle")) {
			      initColumnsNameString (null);
			  } else if(driverProperty.equalsIgnoreCase("withPrefix")) {
			      useOrderedWithTable = new Boolean(true);
			      initColumnsNameString (useOrderedWithTable);
			  } else if(driverProperty.equalsIgnoreCase("noPrefix")) {
			      useOrderedWithTable = new Boolean(false);
			      initColumnsNameString (useOrderedWithTable);
			  } else {
			      UserLinkDO.printMsg(7,"UserLinkDO : Invalid value for OrderedResultSet parameter. Using default. ");
              }
		  } else  initColumnsNameString (null);

          //DriverDependencies
          driverDependencies = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverDependencies(); 
     } catch (com.lutris.appserver.server.sql.DatabaseManagerException e2) {
          // not set, default is used
          UserLinkDO.printMsg(7,"UserLinkDO : Unable to read configuration for OrderedResultSet. Using default. ");
     }

     // Picks the cache implementation. A QueryCacheImplClass in the database configuration wins;
     // otherwise CacheJar and CacheClassName from the DODS configuration load a class through a
     // MultiClassLoader; otherwise QueryCacheImpl is used.
     XMLConfig dodsConf = Common.getDodsConf();
     String cacheClassPath = null;
     String cacheClassName = null;
     String queryCacheImplClass = ((StandardLogicalDatabase)DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDatabaseConfiguration().getQueryCacheImplClass();
     java.lang.Class cacheClass = null;
     try { 
       if(queryCacheImplClass == null) {
           cacheClassPath = dodsConf.getText("CacheJar");
           cacheClassName = dodsConf.getText("CacheClassName");
           if (cacheClassPath != null && cacheClassName != null) {
               MultiClassLoader loader = new MultiClassLoader(null);
               loader.setClassPath(cacheClassPath);
               cacheClass = loader.loadClass(cacheClassName);
               // The loaded instance acts as a factory: its newInstance method supplies the cache
               // actually used.
               cache = (DataStructCache)cacheClass.newInstance(); 
               cache = cache.newInstance();
           } else {
               cache = new QueryCacheImpl();
           }
       } else {
           cacheClass = java.lang.Class.forName(queryCacheImplClass);
           cache = (DataStructCache)cacheClass.newInstance();
           cache = cache.newInstance();
       }
     } catch(Exception ex) {
     }
     if (cache == null) {
       cache = new QueryCacheImpl();
     }
     
     // Throws when caching is disabled in the configuration. The outer catch then swallows it,
     // which also skips the statistics setup, the row-count checks and the preload below.
     readCacheConfiguration(get_logicalDBName());
     get_statistics();

     // May switch the cache to asynchronous loading or turn off the simple query cache, depending
     // on the table's row count.
     calculateCacheParameters(); 
     
     // A priority of zero or more only raises asynchCacheLoadNeeded and leaves loading to a later
     // call. Otherwise the cache is loaded now; logging is added when the data-struct cache size
     // is not zero. With size zero, __refreshCache skips loading and only refreshes statistics.
     if ( getAsynchLoadPriority() >= 0 ) {
                asynchCacheLoadNeeded = true; 
     } else if (0 != cache.getCacheAdministration(0).getMaxCacheSize() ) {
               DODS.getLogChannel(Thread.currentThread()).write(6, "Starting synchronous cache load for class: " + "org.enhydra.shark.usergroup.data.UserLinkDO");
               refreshCache();
               DODS.getLogChannel(Thread.currentThread()).write(6, "Finished synchronous cache load for class: " + "org.enhydra.shark.usergroup.data.UserLinkDO");
     } else {
            refreshCache();
    }

  } catch (Exception e1) {

  }
 }
 

  //------ Colums
  public  static final RDBColumn    Userid    = new RDBColumn(table, "userid", true);
  /**
   * Raised by oid_setUserid when the value really changes. getUpdateStatement then includes the
   * column and clears the flag.
   */
  private              boolean      changedUserid                           = false;
  /**
   * Referenced UserDO resolved from the userid oid. null means it has to be resolved again, which
   * is why each write of the oid clears it.
   */
  private              UserDO       valueOfUserid                           = null;
  /**
   * Column index that compareCond switches on.
   */
  public  static final int          COLUMN_USERID                           =   0;
  /**
   * groupid column, with its changed flag, its resolved GroupDO and its compareCond index,
   * following the same rules as userid.
   */
  public  static final RDBColumn    Groupid   = new RDBColumn(table, "groupid", true);
  private              boolean      changedGroupid                          = false;
  private              GroupDO      valueOfGroupid                          = null;
  public  static final int          COLUMN_GROUPID                          =   1;

  /**
   * Turned off while initFromResultSet fills the DO, so the oid setters do not trigger auto-save
   * for values just read from the database.
   */
  private boolean autoSaveAllowed       = true;
  /**
   * Set once a delete statement has been built. Insert, update, lock and write preparation then
   * refuse this DO.
   */
  private boolean isDeletedFromDatabase = false;
  /**
   * executeLockingStatement does nothing unless this is true. doLock and doTouch raise it only for
   * the duration of their transaction.lockDO call.
   */
  private boolean _lockDO               = false;
  /**
   * Chooses whether the locking statement also raises the version: true for doTouch, false for
   * doLock.
   */
  private boolean incrementVersionToo   = true;

  /**
   * Returns the name of database where DO and its members came from.
   */
  public String get_OriginDatabase(){
    // The name comes from data when a writable copy exists, otherwise from originalData.
    return get_DataStruct().get_Database();
  }

  public String getTableName() {
    return tableName;
  }

  /**
   * PRIVATE METHOD
   * Returns currently assigned tranasction instance. <b>Never tigger fault!</b>
   */
  public DBTransaction get_transaction(){
    return transaction;
  }

  /**
   * PRIVATE METHOD
   * Assigns a transaction instance.
   * @param trans the transaction instance.
   * @return <code>true</code> the DO was assigned to the specified transaction
   * context.
   *         <code>false</code> the DO is already assigned to the specified transaction
   * context.
   */
  protected boolean setTransaction(DBTransaction trans){
      // Only the first assignment sticks. With no transaction yet, trans is stored and true is
      // returned. If trans equals the stored one the result is also true. A different transaction
      // leaves the field unchanged and returns false; the constructors ignore this result.
      boolean isOK = false;
      if (get_transaction() == null) {
         transaction = trans;
         isOK = true;
      } else if (get_transaction().equals(trans)) {
         isOK = true;
      }
      return isOK;
  }

  public boolean isReadOnly(){
      // Read-only comes from the table configuration, not from the read-only flag of the data
      // structs.
      return getConfigurationAdministration().getTableConfiguration().isReadOnly();
  }

  public int objectIdentityType() {
    // Read once per class and then served from the static field.
    if (objectIdentityType == -1) {
       objectIdentityType = getConfigurationAdministration().getTableConfiguration().getObjectIdentityType();
    }
    return objectIdentityType;
  }


  /**
   * PRIVATE METHOD
   * Assigns data that was given to create this object, or data loaded from DB,
   * or data prepared technicaly
   * by appropriative OPERATION or different.
   * <i>Prepary</i> are usualy in <code>data</code> member.
   *
   */
  public void set_Data(Object data){
    // The argument must be a UserLinkDataStruct or the cast fails.
    this.data = (UserLinkDataStruct)data;
  }

  /**
   * PRIVATE METHOD
   * Internal function for setting OriginalData.
   */
  public void originalData_set(Object value) {
    originalData = (UserLinkDataStruct) value;
  }

  /**
   * PRIVATE METHOD
   * Returns data that should reflect original saved values.
   *
   */
  public Object get_Data(){
    // Pending changes in data take precedence, so every getter using get_DataStruct sees unsaved
    // values. originalData is used only when no writable copy exists.
    return null != data ? data : originalData;
  }

  /**
   * PRIVATE METHOD
   * Returns internal data type structure.
   */
  public UserLinkDataStruct getDataStruct() {
    return get_DataStruct();
  }
  /**
   * PRIVATE METHOD
   * Returns internal data type structure.
   */
  public UserLinkDataStruct get_DataStruct(){
        return (UserLinkDataStruct) get_Data();
  }

  /**
   * PRIVATE METHOD
   * Internal function for getting OriginalData.
   */
  public Object originalData_get() {
    return originalData;
  }


  /**
   * PRIVATE METHOD
   * Test if the <code>data</code> member is not dirty,
   * and freed old data and set dirty data to the <code>data</code> member from DB.
   * NOTE: By this DO is marked ad loaded.
   *
   * prepare for operation, which can cause public view by other threads,
   * or writing.
   * Frees <code>originalData</code> if <code>duplicateToo == true</code>
   * and marks their members clean.
   */
  private void checkLoad(boolean duplicateToo) throws DataObjectException {
    // Loads when nothing has been loaded yet or the current struct is still empty. Load failures,
    // including a row that no longer exists, are wrapped in a DataObjectException that names the
    // oid.
    if(
       null == originalData || get_DataStruct().isEmpty()
    ){
      try{
        loadData();
        }catch(Exception e) {
          // note - didn't find the data, throw error.
          throw (new DataObjectException("Unable to load data for UserLinkDO id=" + get_OId()+ ", " + "error = ", e));
      }
    }

    // Write paths pass true to obtain a private copy. A DO whose delete statement was already
    // built cannot be written.
    if(duplicateToo) {
      if(isDeletedFromDatabase) {
        throw new DataObjectException("Object " + get_OId() + " is deleted");
      }
      // this is to do checks for data on write operations (it replaces calls to the checkLoad in setX)
      if (null == data) {
        // originalData can be the very struct kept in the shared cache, because ceInternal assigns
        // it. Changes therefore go to a writable duplicate and leave the cached snapshot untouched
        // until syncStructs replaces it.
        data = ((UserLinkDataStruct)originalData).duplicate();
        data.readOnly = false;
      }
    }
  }


  /**
   * Public operational Constructor
   */
  protected UserLinkDO(boolean is_view) throws ObjectIdException, DatabaseManagerException{
    // initialize the super class;
    super(is_view);

	// With TransactionCheck configured, creating a DO without a transaction is logged with a stack
	// trace. Views are logged without database, oid and version details.
	if(isTransactionCheck()) {
        printMsg(4,"DO without transaction context is created :" + ((is_view) ? "" : (" Database: " + get_OriginDatabase() + " UserLinkDO class, oid: " + this.get_Handle() + ", version: " + this.get_Version())) + " \n");
		new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
	}

  }

  protected UserLinkDO(boolean is_view, DBTransaction dbTrans) throws ObjectIdException, DatabaseManagerException{
    // initialize the super class;
    super(is_view);
  
    // The transaction is stored first so that the database name and the transaction-cache
    // registration below use it.
    setTransaction(dbTrans);

    // The database name comes from the transaction when it has one, otherwise from the class's
    // logical database.
    String originDatabase = null;
    if(dbTrans != null) {
      originDatabase = dbTrans.getDatabaseName();
    }
    if(originDatabase == null) {
      originDatabase = get_logicalDBName();
    }
    // must set database name
    get_DataStruct().set_Database(originDatabase);
    // Registers the new DO in the transaction's cache so that later lookups by handle in this
    // transaction find this instance.
    addToTransactionCache(this, dbTrans);
  }

  /**
   * Public operational Constructor
   */
  protected UserLinkDO() throws ObjectIdException, DatabaseManagerException{
    // initialize the super class;
    super(false);
    // must set database name
    get_DataStruct().set_Database(get_logicalDBName());
	// Same transaction-check logging as the view constructor, always with database, oid and
	// version.
	if(isTransactionCheck()) {
        printMsg(4,"DO without transaction context is created : Database: " + get_OriginDatabase() + " UserLinkDO class, oid: " + this.get_Handle() + ", version: " + this.get_Version() + " \n");
		new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
	}

	if(autoSaveAllowed && isAutoSaveCreateVirgin() && (null != transaction)) {
		try {
			save(transaction, false);
			}catch(Exception ex) {
				printMsg(7,"Failed to AutoSave virgin DO: " + get_OriginDatabase() + " UserLinkDO class\n");
			}
	}
  }


  /**
   * Public operational Constructor
   */
  protected UserLinkDO(DBTransaction dbTrans) throws ObjectIdException, DatabaseManagerException{
    // initialize the super class;
    super(false);
    // Same setup as the view constructor with a transaction: store the transaction, set the
    // database name, register in the transaction cache.
    setTransaction(dbTrans);

    String originDatabase = null;
    if(dbTrans != null) {
        originDatabase = dbTrans.getDatabaseName();
    }
    if(originDatabase == null) {
       originDatabase = get_logicalDBName();
    }
    // must set database name
    get_DataStruct().set_Database(originDatabase);
 

    addToTransactionCache(this, dbTrans);

    // With AutoSaveCreateVirgin configured, the new DO is saved at once in its transaction. A
    // failure is only logged, so the caller still gets the unsaved DO.
    if(autoSaveAllowed && isAutoSaveCreateVirgin() && (null != transaction)) {
      try {
        save(transaction, false);
      }catch(Exception ex) {
          printMsg(7,"Failed to AutoSave virgin DO: " + get_OriginDatabase() + " UserLinkDO class\n");
      }
    }
  }


  /**
   * Does this DO holds its data?  This does not load any data.
   * This returns true if data is loaded.
   */
  public boolean isLoaded(){
    // True only when originalData exists and the current struct (data if present) is not empty. No
    // loading is attempted.
    return (
      null != originalData && !get_DataStruct().isEmpty()
    );
  }
  /**
   * PRIVATE METHOD
   * Load the data from the database if not there.
   * First checks if <code>originalData</code> or <code>data</code> is loaded,
   * acording <code>dirty</code> flag.
   */
  public void loadData() throws SQLException, ObjectIdException, DataObjectException {
    // When originalData is missing but the current struct already has content, an empty
    // originalData is created first.
    if(
       null == originalData && ! get_DataStruct().isEmpty()
    ){
      originalData = new UserLinkDataStruct();
    }
    // A DO with no oid, or one never stored, has nothing to load, so the method returns without
    // querying.
    ObjectId id =  get_OId();
    if( null == id) {
        return;
    }

	if(!isPersistent()){
		return;
	}
                      
    // Fetches the row by oid in this DO's transaction. requireUniqueInstance makes a second match
    // raise NonUniqueQueryException, reported here as a duplicate ObjectId.
    UserLinkQuery query  = new UserLinkQuery(get_transaction());
      
      query.setQueryOId(id);
      query.requireUniqueInstance();
      try{
          query.setLoadData(true);
          UserLinkDO obj = query.getNextDO();
          if(null == obj) {
              throw(new DataObjectException("UserLinkDO DO not found for id=" + id));
          }
          // Copies the fetched DO's struct references into this one, replacing both data and
          // originalData.
          makeIdentical(obj);
      } catch (NonUniqueQueryException e){
              throw(new ObjectIdException("Duplicate ObjectId"));
      }
  }


  /**
   * Constructor with OID, creates a normal DO with data from DB.
   * This does <b>not</b> lazy load.
   */
  protected UserLinkDO(ObjectId id) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
      // The database name is set after super(id) has run and before any lookup that needs it.
      super(id);
      // must set database name
      get_DataStruct().set_Database(get_logicalDBName());
	if(isTransactionCheck()) {
        printMsg(4,"DO without transaction context is created : Database: " + get_OriginDatabase() + " UserLinkDO class, oid: " + this.get_Handle() + ", version: " + this.get_Version() + " \n");
		new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
	}
 
  }

  protected UserLinkDO(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
      super(id);
      // As in the other transaction-aware constructors, the database name comes from the
      // transaction when available, and the DO is registered in the transaction's cache.
      setTransaction(dbTrans);

      String originDatabase = null;
      if(dbTrans != null) {
         originDatabase = dbTrans.getDatabaseName();
      }
      if(originDatabase == null) {
         originDatabase = get_logicalDBName();
      }
      // must set database name
      get_DataStruct().set_Database(originDatabase);

      addToTransactionCache(this, dbTrans);
  }

  //------ Statistics ------------------------------------------------------------


  /**
   * Provide access to the cache statistics for this DO.
   *
   */
  public static Statistics get_statistics() {
    // Re-reads the statistics object from the cache each time. The static initializer calls this
    // so that the statistics field is not null when first used.
    statistics = cache.getStatistics(); 
    return statistics;
  }

  /**
   * Refresh cache statistics
   */
  public static void refreshStatistics() {
       cache.refreshStatistics();
  }

  public static String[] getUsedLogicalDatabases() {
      return get_UsedLogicalDatabases();
  }

  public static String[] get_UsedLogicalDatabases() {
      // Lists one database, the class's logical database.
      String[] databases = new String[1];
      databases[0] = get_logicalDBName();
      return databases;
  }


  /**
   * Cache configuration (tries to read configuration from the DODS registry).
   */
  public static void readCacheConfiguration(String database) throws CacheObjectException {

	// Configuration sections are named "DB.<database>.SHKUserGroupTable" and the same with
	// ".cache" appended; for database myDb the cache section is "DB.myDb.SHKUserGroupTable.cache".
	// A missing section is logged and passed as null, so the cache uses its defaults.
	if(getConfigurationAdministration().isDisabled()) {
        throw new CacheObjectException("Caching is disabled");
    }

    Config tableConfig = null;
    Config cacheConfig = null;
    try {
       tableConfig =  DODS.getDatabaseManager().getConfig().getSection("DB." + database+ ".SHKUserGroupTable");
      } catch(Exception ex) {
              printMsg(7," UserLinkDO class\n : Using default configuration for 'SHKUserGroupTable' table");
      }
      try {
       cacheConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + ".SHKUserGroupTable" + ".cache");
      } catch (Exception e) {
              printMsg(7," UserLinkDO class\n : Using default cache configuration for 'SHKUserGroupTable' table");
      }
      cache.readConfiguration(tableConfig, cacheConfig, database);
      // Also reads where persisted cache contents are kept; saveCaches and loadCaches use it.
      cachePersistenceRoot = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().getCachePersistenceRoot();
  }

   /**
   * True if asynchronous cache load is needed.
   */
  public static boolean isAsynchCacheLoadNeeded() {
    return asynchCacheLoadNeeded;
  }

  public static int getAsynchLoadPriority() {
    // A negative priority means no asynchronous load; the static initializer treats zero or more
    // as a request for one.
    return cache.getAsynchLoadPriority();
  }

  /**
   * True if simple cache is used.
   */
  public static boolean isSimpleCacheUsed() {
    return simpleCacheUsed;
  }

  /**
   * Returns the name of the table used by the cache.
   */
  public static String getCacheDodsTableName() {
    return tableName;
  }

  public static ConfigurationAdministration getConfigurationAdministration(){
    // The cache object itself serves as the configuration administration.
    return cache;
  }

  /**
   * Starts a JTA transaction only when the database's JTA flag, or defaults.JTA when that is
   * absent, is true and no JTA transaction is active. It returns true only when it began one, so
   * callers know whether to call __endTx. The timeout is 4800 seconds, and lookup or other errors
   * are logged and reported as false.
   */
  protected static boolean __beginTx(String ldb) {
      try{
          if(!DODS.getDatabaseManager().getConfig().getBoolean( "DB." +ldb + ".JTA", DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA",false))) {
                  return false;

          }
          // The lookup name is read from the database configuration once and kept for __endTx.
          if(null == __tmln ) {
                  DatabaseConfiguration lDbConf = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(ldb)).getDatabaseConfiguration();
                  __tmln = lDbConf.getXaTransactionManagerLookupName();
          }
          TransactionManager tm = (TransactionManager) new InitialContext().lookup(__tmln);
          if( null == tm || javax.transaction.Status.STATUS_NO_TRANSACTION != tm.getStatus()) {
                  return false;
          }
          tm.setTransactionTimeout(4800);
          tm.begin();
          return true;
      } catch(Exception e) {
          DODS.getLogChannel().write(4,"",e);
          return false;
      }
  }

  /**
   * Commits the JTA transaction begun by __beginTx; callers invoke it only after __beginTx
   * returned true. Commit failures are logged, not thrown.
   */
  protected static void __endTx() {
      try {
          // will throw an exception if it enters this block and it shouldn't
          // since an error is caught inside __beginTx
          TransactionManager tm = (TransactionManager) 
                                                     new InitialContext().lookup(__tmln);
          tm.commit();
      } catch(Exception e) {
          DODS.getLogChannel().write(4,"",e);
      }
  }

  public static void saveCaches() {
    // Persisting is done by UserLinkQuery, using the configured root.
    org.enhydra.shark.usergroup.data.UserLinkQuery.saveCache(cachePersistenceRoot);
  }

  private static void _loadCaches() {
    org.enhydra.shark.usergroup.data.UserLinkQuery.loadCache(cachePersistenceRoot);
  }

    /**
     * Load the cached data from a persistent repository (database, filesystem, etc).
     * The repository is specified in configuration file.
     */
    public static void loadCaches()
                   throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // Wraps the load in a JTA transaction when one can be started here. The finally block ends
        // it only if this call began it.
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "LOAD cache started utx:" + localTx);
            _loadCaches();
        } finally {
            if(localTx) __endTx();
        }
    }

  /**
   * Set to refresh/initialize cache.
   * @exception SQLException 
   * @exception DatabaseManagerException
   * @exception ObjectIdException
   * @exception DataObjectException
   */
  public static void refreshCache() 
                   throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // Same local JTA wrapping as loadCaches, around __refreshCache.
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "REFRESH cache started utx:" + localTx);
            __refreshCache();
        } finally {
            if(localTx) __endTx();
        }
  }
 /**
   * Set to refresh/initialize cache.
  */
private static void  __refreshCache() 
                   throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
    // A maximum size of 0 means this table is not cached, and the loading below is skipped.
    // Statistics are still refreshed and the asynchronous flag is still cleared at the end.
    getConfigurationAdministration().getCacheAdministration(0).refresh();
    String querySnt          = cache.getInitialQueryCache();
    int maxSize              = cache.getCacheAdministration(0).getMaxCacheSize();
    int queryTimeoutCacheInit   = cache.getQueryTimeoutCacheInit();
    int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
    int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

    if(maxSize != 0) {
     // check if full cache is needed
	  cache.checkFull();
      // Decides whether the whole table is cached. A limit of 0 means no; a negative limit means
      // yes; a positive limit means yes only when the table has fewer rows. With limit 1000, 250
      // rows gives true and 1000 rows gives false.
      if(cache.isFull()) {
        if(cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
            isFullCacheNeeded = false;
        } else if(cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                   int numOfRows;
                   DBTransaction tmpTransaction = null;
                   try{
                        // The row count runs in a temporary transaction whose transaction cache
                        // content is cleared first. It is released in the finally block even if
                        // the count fails.
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                        UserLinkQuery query = new UserLinkQuery(tmpTransaction);
                        if(queryTimeoutCacheInit > 0) {
                            query.set_QueryTimeout(queryTimeoutCacheInit);
                        }
                        if(queryTimeLimitCacheInit > 0) {
                            query.setQueryTimeLimit(queryTimeLimitCacheInit);
                        }
                        if(maxExecuteTimeCacheInit > 0) { 
                            query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                        }
                        try {
				            numOfRows = query.getCount();
				        } catch (NonUniqueQueryException ex) {
				            throw (new ObjectIdException("Duplicate ObjectId"));
				        }
	                } finally {
                       if (null != tmpTransaction) {
                           tmpTransaction.release();
                       } 
                   }

                   if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()) {
                       isFullCacheNeeded = true;
                   } else {
                       isFullCacheNeeded = false;
                   }
          } else {
                   isFullCacheNeeded = true;
      }
 }

 // The initial query decides what is preloaded. null preloads nothing, "*" preloads the whole
 // table, and any other text is added as a WHERE condition.
 if(querySnt != null){
   DBTransaction tmpTransaction = null;   
   try {
     // Preloading also uses a fresh temporary transaction with its transaction cache content
     // cleared, so existing transaction-level DOs are not reused.
     tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
     _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
     UserLinkQuery query = new UserLinkQuery(tmpTransaction);
     // Each time limit is applied only when configured above zero.
     if(queryTimeoutCacheInit > 0) {
        query.set_QueryTimeout(queryTimeoutCacheInit);
      }
      if(queryTimeLimitCacheInit > 0) {
	    query.setQueryTimeLimit(queryTimeLimitCacheInit);
      }
      if(maxExecuteTimeCacheInit > 0) { 
         query.setMaxExecuteTime(maxExecuteTimeCacheInit);
      }
    
     query.hitDatabase();
     int initMaxSize = 0;
     if(cache.getInitialDSCacheSize() > 0) {
          initMaxSize = cache.getInitialDSCacheSize();
     }

     // A positive initial size smaller than the maximum, or any positive initial size with an
     // unbounded maximum (negative), caps the rows and turns off the full-cache expectation. With
     // maximum -1 and initial 500, maxRows becomes 500; with maximum 2000 and initial 0, maxRows
     // is 2000; with maximum -1 and initial 0, maxRows is -1 and no cap is set.
     if(initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0)) {
           isFullCacheNeeded = false;
           maxSize = initMaxSize;
     }
    
     int maxRows = (maxSize > 0) ? maxSize : -1; 

     try {
           query.setMaxRows(maxRows);
     } catch(NonUniqueQueryException nuEx) {
            System.err.println("NonUniqueQueryException in refreshCache() method : too many rows were      found.");
     }
      
     if(!querySnt.equals("*")) {
            QueryBuilder builder = query.getQueryBuilder();
            builder.addWhere(querySnt); 
     }
     try {
      // Fetch size and cursor type for the preload come from the cache and table configuration.
      // setLoadData(true) asks for full rows rather than ids only.
      if (cache.getInitialCacheFetchSize() > 0) {
                query.set_FetchSize(cache.getInitialCacheFetchSize());
      }
      query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(),                           cache.getTableConfiguration().getInitCachesResultSetConcurrency());
      query.setLoadData(true);
      // Only the first DO is requested and it is not kept; the call runs the prepared query.
      query.getNextDO();
     } catch (NonUniqueQueryException ex) {
            throw new ObjectIdException("Duplicate ObjectId");
     }
  } finally {
    if (null != tmpTransaction) {
       tmpTransaction.release();
    }
  }
}
 
  } // if maxSize != 0

  // Runs whether or not anything was loaded, so the statistics match the cache after every
  // refresh.
  cache.refreshStatistics();
  asynchCacheLoadNeeded = false;
}

  public static void disableCaching() 
                 throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // When the persistence-on-disable flag is set, the cache contents are saved before the
        // data-struct cache is disabled.
        boolean save = ((StandardDatabaseManager)DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
      if(save){
    	org.enhydra.shark.usergroup.data.UserLinkQuery.saveCache(cachePersistenceRoot);
      }
      isDisabledCaching = true;
     getConfigurationAdministration().getCacheAdministration(0).disable();
  }

  public static void enableCaching() 
                 throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            // Same local JTA wrapping as refreshCache, around __enableCaching.
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "ENABLE cache started utx:" + localTx);
            __enableCaching();
        } finally {
            if(localTx) __endTx();
        }
  }

  public static void __enableCaching() 
                 throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
      // Does nothing unless disableCaching ran earlier. Otherwise it re-enables the data-struct
      // cache and reloads it by the same rules as __refreshCache, without that method's refresh
      // and checkFull calls.
      if(isDisabledCaching) {
           getConfigurationAdministration().getCacheAdministration(0).enable();
      
          int maxSize                 = cache.getCacheAdministration(0).getMaxCacheSize();
          int queryTimeoutCacheInit   = cache.getQueryTimeoutCacheInit();
          int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
          int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();

          if(maxSize != 0) {
	        // check if full cache is needed
	  
		    if(cache.isFull()) {
		      // Same full-cache decision as in __refreshCache: limit 0 means not needed, a
		      // positive limit compares the counted rows, a negative limit means needed.
		      if(cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
			     isFullCacheNeeded = false;
              } else if (cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                        int numOfRows;
                        DBTransaction tmpTransaction = null;
                        try {
                             tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                             _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                             UserLinkQuery query = new UserLinkQuery(tmpTransaction);
                              if(queryTimeoutCacheInit > 0) {
                                 query.set_QueryTimeout(queryTimeoutCacheInit);
                               }
                             if(queryTimeLimitCacheInit > 0) {
        	                       query.setQueryTimeLimit(queryTimeLimitCacheInit);
                              }
                              if(maxExecuteTimeCacheInit > 0) { 
                                 query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                              }
                              try {
				                   numOfRows = query.getCount();
				              } catch (NonUniqueQueryException ex) {
				                   throw (new ObjectIdException("Duplicate ObjectId"));
                              }
       	                } finally {
                            if (null != tmpTransaction) {
                                tmpTransaction.release();
                            } 
                        }
			
                        if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()) {
                            isFullCacheNeeded = true;
                        } else {
                            isFullCacheNeeded = false;
                        }
                } else {
                  isFullCacheNeeded = true;
                }
     }

      String querySnt = cache.getInitialQueryCache();

           // Same preload steps as __refreshCache: temporary transaction, time limits, initial
           // size cap, optional WHERE condition, then one fetch.
           if(querySnt != null){
               DBTransaction tmpTransaction = null;   
               try {
                    tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                    _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                    UserLinkQuery query = new UserLinkQuery(tmpTransaction);
                    if(queryTimeoutCacheInit > 0) {
                       query.set_QueryTimeout(queryTimeoutCacheInit);
                    }
                    if(queryTimeLimitCacheInit > 0) {
	                  query.setQueryTimeLimit(queryTimeLimitCacheInit);
                    }
                    if(maxExecuteTimeCacheInit > 0) { 
                       query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                    }
                    query.hitDatabase();

                    int initMaxSize = 0;
                    if(cache.getInitialDSCacheSize() > 0) {
                              initMaxSize = cache.getInitialDSCacheSize();
                      }  
                    // Example: maximum 0 never reaches here, maximum -1 with initial 200 caps at
                    // 200 rows and clears isFullCacheNeeded.
                    if(initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0)) {
                         isFullCacheNeeded = false;
                         maxSize = initMaxSize;
                    }      
                    int maxRows = (maxSize > 0) ? maxSize : -1; 
                    try {
                        query.setMaxRows(maxRows);
                    } catch(NonUniqueQueryException nuEx) {
                        System.out.println("NonUniqueQueryException in enableCache() method : too many rows were found.");
        	        } // end catch

       	            if(!querySnt.equals("*")) {
                        QueryBuilder builder = query.getQueryBuilder();
                        builder.addWhere(querySnt); 
                    }
                    try {
                       if (cache.getInitialCacheFetchSize() > 0) {
                                   query.set_FetchSize(cache.getInitialCacheFetchSize());
                        }
                        query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(),                        	cache.getTableConfiguration().getInitCachesResultSetConcurrency());
                        query.setLoadData(true);
                        query.getNextDO();
                    } catch (NonUniqueQueryException ex) {
            	        throw (new ObjectIdException("Duplicate ObjectId"));
                    }
       } finally{
         if (null != tmpTransaction) {
             tmpTransaction.release();
         }
       }
     }
  
  }
  asynchCacheLoadNeeded = false;

  // Mirrors disableCaching: under the same configuration flag, contents saved on disable are
  // loaded back after enabling.
  boolean save = ((StandardDatabaseManager)DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
      if(save){
          loadCaches();
      }
     }
 }



  //------ InternalDataCache methods ------------------------------------------------------------
  public synchronized static void addToCache(UserLinkDataStruct newDS)  {
      // Only read-only structs may enter the shared cache, and when the whole table is supposed to
      // be cached an empty struct is rejected too. Both cases are logged and thrown as an Error,
      // not a checked exception.
      if ( newDS.isEmpty() && cache.isFull() && isFullCacheNeeded ) {
          Error err = new Error("empty DS");
          DODS.getLogChannel().write(3,newDS.toString(),err);
          throw err;
      }
      if (!newDS.readOnly) {
          Error err = new Error("not read only goes to Hollywood");
          DODS.getLogChannel().write(3,newDS.toString(),err);
          throw err;
      }
      cache.addDataStruct(newDS);
  }

  public void addToCache(){
    // Adds this DO's originalData, so it must already be marked read-only, as syncStructs does.
    addToCache((UserLinkDataStruct)originalData_get());
  }

  public synchronized static UserLinkDataStruct updateCache(UserLinkDataStruct updDS) {
      // When the cache hands back its own stored instance, that one is returned; otherwise the
      // argument is returned.
      UserLinkDataStruct ret = (UserLinkDataStruct)cache.updateDataStruct(updDS);
      if ( ret == null ) {
          return updDS;
      } else {
          return ret;
      }
  }

  public void updateCache(){
    // The struct returned by the static updateCache is not used here.
    updateCache((UserLinkDataStruct)originalData_get());
  }

  public synchronized static UserLinkDataStruct deleteFromCache(UserLinkDataStruct data) {
      // Removes by struct and returns the same struct it was given.
      cache.deleteDataStruct(data);
      return data;
  }

  /**
   * Remove Data Structure from cache, if it exists in.
   */
  public synchronized static void removeFromCache(String dbName, String handle)
  {
      // Builds the same key as get_CacheHandle, for example "myDb.SHKUserGroupTable.1000003" for
      // database myDb and oid 1000003.
      String cacheHandle = dbName + "." + tableName + "." + handle;
      cache.removeDataStruct(cacheHandle);
  }

  public void deleteFromCache(){
      deleteFromCache((UserLinkDataStruct)originalData_get());
  }

  /**
   * Remove Data Structure from cache, and return the DS if, it existed in cache.
   */
  public synchronized static UserLinkDataStruct removeFromCache(UserLinkDataStruct data){
      // Returns the removed struct, or whatever the cache reports when nothing matched.
      return (UserLinkDataStruct) cache.removeDataStruct(data);
  }

  /**
   * Remove one object from cache (remove its data structure)
   */
   public void evict() {
     // A DO that was never stored has no cache entry, so nothing is removed.
     if (isPersistent() ) {
         removeFromCache((UserLinkDataStruct)originalData_get());
     }
  }

  /**
   * Remove the object from cache.
   */
  public static void evict(UserLinkDataStruct[] DSs) {
	 for (int i=0; i<DSs.length; i++) {
	   removeFromCache(DSs[i]);
     }
  }

  /**
   * Remove the objects with the given ids from the cache.
   */
  public static void evict(String dbName, String[] handles) {
    // A null array of handles is ignored.
    if ( handles != null ) {
        for (int i=0; i<handles.length; i++) {
            removeFromCache(dbName, handles[i]);
        }
    }
  }

  /**
   * Calculate parameters for simple cache and asynch cache loading,
   * according to the number of rows in DB table (execute count query).
   * @exception SQLException 
   * @exception DatabaseManagerException
   * @exception ObjectIdException
   * @exception DataObjectException
   */
  private static void calculateCacheParameters() 
                   throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
                   
    // Counts rows only when at least one row-count limit is positive, and only when this table is
    // cached at all. The count runs in a temporary transaction released in the finally block.
    int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();

    if(maxSize != 0) {
      int numOfRows = 0;
      int synchLoadRowCountLimit = cache.getSynchLoadRowCountLimit();
      int simpleCacheRowCountLimit = cache.getSimpleCacheRowCountLimit();

      if(synchLoadRowCountLimit > 0 || simpleCacheRowCountLimit > 0) {
        DBTransaction tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
        UserLinkQuery query = new UserLinkQuery(tmpTransaction);
        try {
          numOfRows = query.getCount();
        } catch (NonUniqueQueryException ex) {
	      throw (new ObjectIdException("Duplicate ObjectId"));
        } finally {
          if (null != tmpTransaction) {
              tmpTransaction.release();
          }
        }

      // Switches to asynchronous loading when the table is large and no priority was configured.
      // With limit 10000, 25000 rows and a negative priority, the cache is replaced by one
      // configured with a priority derived from 25000.
      if(synchLoadRowCountLimit > 0 && numOfRows >= synchLoadRowCountLimit &&
	       getAsynchLoadPriority() < 0) {
         cache = (DataStructCache) UpdateConfigurationAdministration.setAsynchLoadPriority(cache, numOfRows);
      }

      // A large table also drops the simple query cache: with limit 5000 and 25000 rows,
      // simpleCacheUsed becomes false and that cache's maximum size is set to 0.
      if(simpleCacheRowCountLimit > 0 && numOfRows >= simpleCacheRowCountLimit) {
	     simpleCacheUsed = false; 
         CacheAdministration simpleCache = cache.getCacheAdministration(1);
         simpleCache = UpdateConfigurationAdministration.setMaxCacheSize(simpleCache, 0);
      }//if
     }//if
    }//if
  }//calculateCacheParameters

  //------- Implicit Lazy-Loading methods -----------------------------------------------------


  /**
   * Reloads the object data from the database.
   * This method is never called automatically.
   */
  public void refresh() throws DataObjectException {
    // load from the DB into the originalData
    try{
      // Reloads through loadData, which replaces both data and originalData with the fetched row's
      // structs, so unsaved changes are dropped.
      loadData();
      } catch (Exception e) {
        throw (new DataObjectException("Unable to load data for UserLinkDO id=" + get_OId()+ ", " + "error = ", e));
    }
    return;
  }
  public static void refresh(UserLinkDO[] DOs) throws DataObjectException {
      // Refreshes each DO in turn; the first failure stops the loop and is thrown.
      for(int i=0; i<DOs.length; i++) DOs[i].refresh();
  }

   /**
   * Removes from the cache all objects whose rows pass
   * the specified condition.
   * @param querySnt the specified query restriction
   * @exception QueryException. 
   */
  public static void refresh(String querySnt) throws QueryException {
	try{   
    	// Selects only the primary keys of rows matching querySnt and removes their structs from
    	// the cache; nothing is reloaded.
    	QueryBuilder qb = new QueryBuilder();
    	qb.select(PrimaryKey);
    	qb.addWhere(querySnt);
    	RDBRow row;
    	BigDecimal objId;
        String database = get_logicalDBName();
    	try {
      		// Each key's decimal text becomes the handle, so the removed entries are
      		// "database.SHKUserGroupTable.<oid>" for the class's logical database.
      		while (null != (row = qb.getNextRow())) {
	           objId = row.get(PrimaryKey).getBigDecimal();
	           String handle = objId.toString();      
		       // remove object from the cache
               removeFromCache(database, handle);
      	    }
      	} catch (Exception e) {
          	// The outer catch also absorbs this QueryException, so callers see only a console
          	// message.
          	throw (new QueryException(" Query Exception occured,"));
      	}
	 } catch(Exception ex) {
		System.out.println("Error in refresh(String) of DO object.");
	 }      
  }

  //------ GENERIC FACTORY METHODS ------------------------------------------------------------

  /**
   * Creates virgin DO.
   */
  public static UserLinkDO createVirgin(DBTransaction dbTrans)
                           throws DatabaseManagerException, ObjectIdException {
      // A new, unsaved DO in the given transaction; no database read happens.
      return new UserLinkDO(dbTrans);
  }

  /** Internal usage only. Creates instance of UserLinkDO.
   When we don't know BigDecimal is UserLinkDO type or not.
   */
  public static UserLinkDO ceInternal(BigDecimal bd, DBTransaction dbTrans)
                   throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
      // A null id gives a null DO rather than an exception.
      if(null == bd) {
          return null;
      }
      return ceInternal(new ObjectId(bd), dbTrans);
  }

  public static UserLinkDO createExisting(BigDecimal bd, DBTransaction dbTrans) 
                     throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
      // Always queries the database by oid, unlike ceInternal, which tries the transaction and
      // data-struct caches first.
      return publicCreateExisting(null, bd, dbTrans);
  }

  public static UserLinkDO createExisting(String handle, DBTransaction dbTrans) {
      UserLinkDO ret = null;
      try {
          // A handle that is not a decimal number, or any failure while loading, is logged and
          // gives null.
          BigDecimal bd = new BigDecimal(handle);
          ret = publicCreateExisting(null, bd, dbTrans);
      } catch(Exception e) {
    	      printMsg(7," UserLinkDO class\n : Create existing failed");
      }
      return ret;
  }

  /** Internal usage only. Creates instance of UserLinkDO.
   When we don't know BigDecimal is UserLinkDO type or not.
   */
  public static UserLinkDO ceInternal(String handle, DBTransaction dbTrans) {
  UserLinkDO ret = null;
      try {
	  // Same parsing and null-on-failure rule as createExisting(String), but through the
	  // cache-aware ceInternal.
	  BigDecimal bd = new BigDecimal(handle);
	  ret=ceInternal(bd, dbTrans); 
      } catch(Exception e) {
	    printMsg(7," UserLinkDO class\n : Create existing failed");
      }
  return ret;
  }


  /** Creates instance of UserLinkDO.
   */
  public static UserLinkDO ceInternal(ObjectId id, DBTransaction dbTrans)
                         throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
      // Lookup order: the transaction's cache, then a new DO, then the shared data-struct cache,
      // then the database. A DO found in the transaction cache keeps its state, including unsaved
      // changes; only newly created ones are marked persistent and clean below.
      if (null == id) {
          return null;
      }
      boolean isNewDO = true;
      // Key format "database.table.oid", the same as get_CacheHandle and removeFromCache.
      String cacheHandle = 
                     get_logicalDBName() + "." + tableName + "." + id.toString();
      UserLinkDO ret = null;
      UserLinkDataStruct data = null;
      if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
             ret = (UserLinkDO)_tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
             isNewDO = (ret == null);
      }
      if(ret == null)
               ret = (UserLinkDO)createDO(id, dbTrans);

      // An empty new DO takes the cached struct itself as originalData; checkLoad makes a writable
      // copy before any change.
      if(ret.get_DataStruct().isEmpty()) {
              data = findCachedObjectByHandle(cacheHandle);
              if (data != null) {
                        ret.originalData_set(data);
              } else { // data not found in main cache
                 // A key starting with "null." means get_logicalDBName returned null; this is
                 // logged with a stack trace instead of the cache-miss dump.
                 if(cacheHandle.startsWith("null.")) {
                     DODS.getLogChannel().write(3,"cache handle starts with null, get_logicalDBName()=" + get_logicalDBName(),new Throwable());		 
                 } else { 
                    // When the whole table should be cached, a miss is unexpected, so the sizes of
                    // the four caches and the cache content are logged at level 7.
                    if ( cache.isFull() && isFullCacheNeeded && DODS.getLogChannel().isEnabled( 7 ) ) {
                        printMsg(7, "==================");
                        printMsg(7, "datastruct cache size " + cache.getCacheAdministration(0).getCacheSize());
			            printMsg(7, "simple qry cache size " + cache.getCacheAdministration(1).getCacheSize());
			            printMsg(7, "complex qy cache size " + cache.getCacheAdministration(2).getCacheSize());
			            printMsg(7, "multij qry cache size " + cache.getCacheAdministration(3).getCacheSize());
			            printMsg(7, "cache content " + cache.getCacheContent());
                        printMsg(7, "data not found in cache for " + cacheHandle);
                        printMsg(7, "==================");
                    }
                 }
              }
        }


        if(isNewDO)
              ret.setPersistent(true);
        // Data is read now when lazy loading is off, or when the whole table is cached and the
        // struct is still empty. Otherwise the DO stays empty, the lazy-load counter is raised,
        // and checkLoad reads it on first access.
        if ( ! cache.getTableConfiguration().isLazyLoading() || 
            (cache.isFull() && isFullCacheNeeded)) {
           // if obj was retrieved from cache there is no need to go to DB    		
              if(ret.get_DataStruct().isEmpty()) {
    		      ret.loadData();
   
             }
        }  else { statistics.incrementLazyLoadingNum();
         }
        if(isNewDO) ret.markClean();
        return ret;
  }

  /** Creates instance of UserLinkDO.
   */
  protected static UserLinkDO ceInternal(java.sql.ResultSet rs, DBTransaction dbTrans)
                    throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
      // Reads the oid column to build the handle. A DO already in the transaction cache is reused,
      // and it is filled from this row only if it has not been loaded yet.
      if(null == rs) {
          return null;
      }
  UserLinkDO ret = null;
      BigDecimal tmpOid = rs.getBigDecimal(get_OIdColumnName());
      String cacheHandle = get_logicalDBName() + "." + tableName + "." + tmpOid;

      if ((null != dbTrans) && (null != _tr_(dbTrans).getTransactionCache()) ) {
           ret = (UserLinkDO)_tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
      }
      if(null != ret) { // object is loaded from the DBTransaction cache
       if(!ret.isLoaded()) {
          // data not loaded before, load it now
          ret.initFromResultSet(rs);
      }
      return ret;
    }

    // With an ordered column list the DO is created from the oid and filled separately. Otherwise
    // the ResultSet constructor fills it, registers it in the transaction cache and locks it in
    // the transaction.
    if(useOrderedWithTable != null) {
       // create new DO, and put in DBTransactionCache
       ret = new UserLinkDO(new ObjectId(tmpOid), dbTrans);
       ret.initFromResultSet(rs);
    } else {
       // created, filled and registered in cache if needed
       ret = new UserLinkDO(rs, dbTrans);
    }
    return ret;
  }


   /** Creates instance of UserLinkDO.
   */
  protected static UserLinkDO ceInternal(RDBRow row, DBTransaction dbTrans)
                   throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
      if(null == row) {
          return null;
      }
      RDBColumnValue pk = null;
      try {
          // Any failure, including a missing primary-key column, is reported as "row does not
          // contain UserLinkDO primary key".
          pk = row.get(PrimaryKey);
          return ceInternal(pk, dbTrans);
      } catch (Exception e) {
          throw(
              new DataObjectException("Cannot create UserLinkDO, row does not contain UserLinkDO primary key.")
              );
      }
  }

  /** Creates instance of UserLinkDO.
   */
  protected static UserLinkDO ceInternal(RDBColumnValue pk, DBTransaction dbTrans)
                    throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
      if(null == pk) {
          return null;
      }
      // The value must belong to this class's PrimaryKey column; a column value from another table
      // is rejected.
      if(! pk.equals(PrimaryKey)) {
          throw(
              new DataObjectException("Cannot create UserLinkDO, RDBColumnValue is not UserLinkDO.PrimaryKey.")
              );
      }
      BigDecimal bd = null;
      try {
          bd = pk.getBigDecimal();
      } catch (Exception e) {
          throw(
              new DataObjectException("Cannot create UserLinkDO, bad primary key.")
              );
      }
      // A NULL key value gives a null DO.
      if(null == bd) {
          return null;
      }
      return ceInternal(bd, dbTrans);
  }

  /** Creates instance of UserLinkDO.
   */
  public static UserLinkDO createCopy(UserLinkDataStruct data, DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
      // The new view DO takes the given struct as originalData without duplicating it, so it
      // shares that struct with the caller.
      UserLinkDO ret = new UserLinkDO( true, dbTrans );
      ret.originalData_set(data);
      ret.markClean();
      return ret;
  }

  /** Creates instance of UserLinkDO.
   */
  public static UserLinkDO createCopy(UserLinkDO orig) throws DatabaseManagerException, ObjectIdException {
      if(null == orig) {
          return null;
      }
      // The copy is a view sharing orig's originalData. The transaction is copied into the field
      // directly, bypassing setTransaction. If orig has no originalData, an empty view is
      // returned.
      UserLinkDO ret = new UserLinkDO( true ) ;
      if(null != orig.originalData_get() ) {
           ret.originalData_set(orig.originalData_get());
           ret.markClean();
           ret.transaction = orig.transaction;
           ret.setPersistent(orig.isPersistent());
      }
      return ret;
  }

  /** Creates instance of UserLinkDO.
   */
  public static UserLinkDO createCopy(UserLinkDO orig, DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
      if(null == orig) {
          return null;
      }
      // Like the copy above, but the view joins dbTrans through the transaction-aware constructor
      // instead of inheriting orig's transaction.
      UserLinkDO ret = new UserLinkDO( true, dbTrans ) ;
      if(null != orig.originalData_get() ) {
           ret.originalData_set(orig.originalData_get());
           ret.markClean();
           ret.setPersistent(orig.isPersistent());
      }
      return ret;
  }

  /**
   * Method for explicit mark for reload
   */
  public void reload() {
            // Dropping both structs and the resolved referenced DOs, keeping the oid in an empty
            // struct, makes the next checkLoad fetch the row again.
            ObjectId _oid = get_OId();
            // set_OId also re-registers the DO in its transaction cache under the same handle.
            data = null;
            originalData = null;
            valueOfUserid = null; valueOfGroupid = null;
            set_OId(_oid);
  }

	public String get_Handle() throws DatabaseManagerException{
        // The handle exists only after set_OId has run, so a DO without an oid throws here.
        if (null == __the_handle) {
            throw new DatabaseManagerException("ID not set ");
        }
        return __the_handle;
    }

    public String get_CacheHandle() throws DatabaseManagerException {
            // Built from the origin database, so a DO read through a transaction on another
            // database gets a key different from one built with the class's logical database.
            return get_OriginDatabase() + "." + getTableName() + "." + get_Handle();
    }
    
    public static GenericDO createDO(ObjectId oid, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
        // Used by ceInternal when the transaction cache has no instance for the oid.
        return new UserLinkDO(oid, dbTrans);
    }

    public boolean hasMatchingHandle(String handle){
         // A DO without a handle matches nothing.
         if (null == __the_handle) {
             return false;
         }
	      return __the_handle.equals(handle);
    }

    public UserLinkDO findTransactionCachedObjectByHandle(String cacheHandle) {
        // Searches only this DO's own transaction cache; with no transaction, or no cache on it,
        // the result is null.
        if(null == cacheHandle) return null;
        if((get_transaction() != null) && (_tr_(get_transaction()).getTransactionCache() != null))
               return (UserLinkDO)_tr_(get_transaction()).getTransactionCache().getDOByHandle(cacheHandle);
        else
               return null;
    }

   public static UserLinkDataStruct findCachedObjectByHandle(String cacheHandle) {
        if(null == cacheHandle) return null;
        // Returns the shared struct itself, or null for a null handle or a cache miss.
        return (UserLinkDataStruct) cache.getDataStructByHandle(cacheHandle);
    }

	/**
	 * Copies all structs from orig, not only instance variables defined
	 * in the super class.
	 */
    protected void makeIdentical(UserLinkDO orig){
        // call super to do copy instance variables
        super.makeIdentical(orig);
        // References are copied, not duplicated, so both DOs share the same structs afterwards.
        originalData = orig.originalData;
        data = orig.data;
    }

    public int get_Version() {
        // The pending version in data wins over the stored one.
        return (null != data) ? data.get_Version() : super.get_Version();
    }
    public int get_NewVersion() {
      // Gives the same value as get_Version: the version in data when present, otherwise the
      // stored one.
      if(null != data) {
            return data.get_Version();
      } else {
          return super.get_Version();
      }
    }

    public void set_Version(int _ver) {
      // Versions may only rise. Setting 4 on a DO at version 5 prints a stack trace and keeps 5;
      // equal or higher values are stored in data if present, otherwise in the superclass.
      if(_ver < get_Version()){
            new Throwable("WOW, (" + get_OId() + ") oldVer:" + get_Version() + ", new one is " + _ver).printStackTrace();
      }else {
        if (null != data) {
            data.set_Version(_ver);
        } else {
            super.set_Version(_ver);
        }
      }
    }


    public void set_NewVersion(int _ver) {
    try{
        // The argument is not used; a touch is run instead, which raises the version in the
        // database when the DO has a transaction. Failures are only logged.
        doTouch();
    } catch(Exception e){
    	   printMsg(7," UserLinkDO class\n : can't set new version ");
    }
  }

  /**
   * Method for explicit mark all data as read_only
   */
  public void makeReadOnly() {
      // Makes sure a writable copy exists, then flags it read-only. A failed load is logged with a
      // stack trace.
      if(null == data) {
          try {
              checkLoad(true);
          } catch(Exception ex){
              printMsg(7," MakeReadOnly failed: Database: " + this.get_OriginDatabase() + " UserLinkDO class, oid: " + this.get_OId() + ", version: " + this.get_Version() + " \n");
		      new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
	      }
      }
      data.readOnly = true;
  }

  /**
   * Method for explicit mark all data as readWrite
   */
  public void makeReadWrite() {
      // Same preparation as makeReadOnly, then the copy is flagged writable.
      if(null == data) {
          try {
            checkLoad(true);
	      } catch(Exception ex){
		 printMsg(7," MakeReadWrite failed: Database: " + this.get_OriginDatabase() + " UserLinkDO class, oid: " + this.get_OId() + ", version: " + this.get_Version() + " \n");
		 new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
	      }
      }
      data.readOnly = false;
    
  }


  /**
   * Retrieve the (clean) object from the cache.
   */
  
  public static UserLinkDO retrieveFromTxCache(CachedDBTransaction cbt, Object handle ) {
      // The key uses the transaction's database name, so it matches DOs created with that
      // transaction. Any null along the way gives null.
      if(null != handle) {
        if(null != cbt) {
             if(null != cbt.getTransactionCache()) {
                   String key = cbt.getDatabaseName() + "." + tableName + "." + handle.toString();
  	       		   return (UserLinkDO)cbt.getTransactionCache().getDOByHandle(key);
              }
        }
      }
      return null;
  }




public ObjectId get_OId(){
  // Read from data when a writable copy exists, otherwise from originalData.
  return get_DataStruct().get_OId();
}

    protected void set_OId(ObjectId _oId) {
        // Creates an empty originalData when no struct exists, stores the oid, derives the handle,
        // and registers the DO in its transaction cache under that handle.
        if(get_DataStruct() == null)
           originalData = new UserLinkDataStruct();

        get_DataStruct().set_OId(_oId);
        __the_handle = _oId.toString();
        addToTransactionCache(this, get_transaction());
    }


     public synchronized Object cloneUnique() throws DatabaseManagerException, ObjectIdException{
      // The clone is a new DO in the same transaction, so it gets its own new oid. It takes a
      // duplicate of this DO's current values, keeps its own oid and starts at version 0.
      UserLinkDO _clone  = new UserLinkDO(get_transaction());
      try {
         checkLoad(false);
         UserLinkDataStruct toClone = (null != get_Data()) ? (UserLinkDataStruct) get_Data() : (UserLinkDataStruct) originalData_get();
         if(null != toClone) {
	       _clone.set_Data(toClone.duplicate());
           ((UserLinkDataStruct)_clone.get_Data()).set_OId(((UserLinkDataStruct)_clone.originalData_get()).get_OId());
           ((UserLinkDataStruct)_clone.get_Data()).set_Version(0);
           changedFlags_set(true);
       }
        }catch(Exception e) {
          printMsg(7," cloneUnique failed: Database: " + this.get_OriginDatabase() + " UserLinkDO class, oid: " + this.get_Handle() + ", version: " + this.get_Version() + " \n");
          new Throwable().printStackTrace(DODS.getLogChannel().getLogWriter(4));
       }
      return _clone;
    }

public boolean isDeleted() {
    return deleted;
}


public void setDeleted(boolean flag) {
    deleted = flag;
}


public void finalizeInsert (boolean success) {
	// A failed insert of a DO that was never stored marks it deleted. A successful insert folds
	// data into originalData and updates the cache.
	if(!success && !isPersistent()) {
		setDeleted(true);
	}
    super.finalizeInsert(success);
    if (success) syncStructs(true);
}


public void finalizeUpdate (boolean success) {
    // After a successful update the written values become the new clean snapshot in the cache.
    super.finalizeUpdate(success);
    if (success) syncStructs(true);
}

public void finalizeDelete (boolean success) {
    // After a successful delete the snapshot is removed from the cache.
    super.finalizeDelete(success);
    if (success) deleteFromCache();
}

/**
 * Set data in original data.
 * Called after insert, update is done.
 */
private synchronized void syncStructs(boolean _updateCache) {
    // Pending changes become the clean snapshot and the writable copy is dropped. The snapshot is
    // marked read-only before the cache call, since addToCache throws for writable structs. true
    // updates an existing cache entry; false adds a new one.
    if(null != data){
      originalData = data;
    }
    data = null;
    changedFlags_set(false);
    ((UserLinkDataStruct)originalData).readOnly = true;
    if (_updateCache) updateCache();
    else addToCache();

}

public boolean isVirgin(){
	return !isPersistent();
 }

/**
 * Set the database entry made by this DO visible to transactions with
 * isolate = UNCOMMITTED_READ.
 */
public void makeVisible(){
    // Needs the configured cache to be a QueryCache. A missing handle is reported on standard
    // error.
    try {
   	  ((QueryCache)cache).makeVisible(get_CacheHandle());
    } catch (DatabaseManagerException dme){
   	  System.err.println("makeVisible for " + super.toString() + "failed");
     }
}

/**
 * Set the database entry made by this DO invisible to transactions with
 * isolate = UNCOMMITTED_READ.
 */
public void makeInvisible(){
      // Same requirements as makeVisible, hiding the entry instead.
      try {
           ((QueryCache)cache).makeInvisible(get_CacheHandle());
  		} catch (DatabaseManagerException dme){
  			System.err.println("makeInvisible for " + super.toString() + "failed");
  		 }
}

public synchronized void executeInsert(DBConnection conn) throws SQLException {
    // Nothing is written unless the DO is dirty. After the insert the column change flags are
    // cleared.
    if (dirty) {
      super.executeInsert(conn);
      changedFlags_set(false);
    }
 }

/**
 * Saves the changes made to this (if any) object.
 * @param conn the DBConnection handle. This is the <b>only</b> place any DBConnection
 * is used, so one single DO object will be stored in a single transaction.
 */
public synchronized void executeUpdate(DBConnection conn) throws SQLException {
    // Same dirty check and flag reset as executeInsert, for updates.
    if (dirty) {
      super.executeUpdate(conn);
      changedFlags_set(false);
    }
}
  /**
   * get AutoSave property
   */
 protected boolean isAutoSave() {
        // Each of these configuration flags is read from the origin database's configuration on
        // every call. An unknown database or bad configuration gives false.
        boolean flag = false;
        try {
          flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(this.get_OriginDatabase())).getDatabaseConfiguration().getAutoSave();
        }catch(Exception ex){
            // the conf is wrong, default is false
        }
        return flag;
 }

  /**
   * get AutoSaveCreateVirgin property
   */
 protected boolean isAutoSaveCreateVirgin() {
        // AutoSaveCreateVirgin lets the constructors save a new DO at once, and lets modifyDO
        // write a DO that is not loaded.
        boolean flag = false;
        try {
          flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(this.get_OriginDatabase())).getDatabaseConfiguration().getAutoSaveCreateVirgin();
        }catch(Exception ex){
            // the conf is wrong, default is false
        }
        return flag;
 }


  /**
   * get TransactionCheck property
   */
 protected boolean isTransactionCheck() {
        // TransactionCheck makes the transaction-less constructors log a stack trace.
        boolean flag = false;
        try {
          flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(this.get_OriginDatabase())).getDatabaseConfiguration().getTransactionCheck();
        }catch(Exception ex){
            // the conf is wrong, default is false
        }
        return flag;
 }

  /**
   * get TransactionCaches property
   */
 protected boolean isTransactionCaches() {
        // Read the same way as the other flags; false on any error.
        boolean flag = false;
        try {
          flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(this.get_OriginDatabase())).getDatabaseConfiguration().getTransactionCaches();
        }catch(Exception ex){
            // the conf is wrong, default is false
        }
        return flag;
 }

  /**
   * get deleteCheckVersion property
   */
 protected boolean isDeleteCheckVersion() {
        // DeleteCheckVersion adds the version to the WHERE clause of the delete statement.
        boolean flag = false;
        try {
          flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(this.get_OriginDatabase())).getDatabaseConfiguration().getDeleteCheckVersion();
        }catch(Exception ex){
            // the conf is wrong, default is false
        }
        return flag;
 }


  /**
   * get AllReadOnly property
   * if true, then all (typically cached) DO's are read only
   */
 protected static boolean isAllReadOnly() {
        // Reads from the class's logical database rather than from a DO's origin database, since
        // it is static.
        boolean flag = false;
        try {
          flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_logicalDBName())).getDatabaseConfiguration().isAllReadOnly();
        }catch(Exception ex){
            // the conf is wrong, default is false
        }
        return flag;
 }

/**
	   * Check if the data of the type structures are valid,
	   * if none loaded then load it.
	   */
    protected void checkLoad() throws DataObjectException {
      // Loads if needed but makes no writable copy.
      checkLoad(false);
    }

    /**
     * Undo changes on persistent object.
     */
    public void undo() throws DataObjectException {
        try {
           // Needs a transaction. Every failure, including one from save or unDelete, is rethrown
           // as the same DataObjectException.
           if(null == transaction) {
              throw(new DataObjectException("Error during Undo operation"));
           }
           // Undo acts only when there are pending changes or the DO is marked deleted. The
           // version is kept across the reset so it never moves backwards, and the referenced DOs
           // resolved for the changes are dropped.
           if ( (data != null) || (data == null && isDeleted()) ) //to support isLoaded of DO
           {
				// The version is captured before the reset so that set_Version can restore it
				// without moving it backwards.
				int tempVersion = get_Version();
				valueOfUserid = null; valueOfGroupid = null;
				// A DO marked deleted but whose delete statement was not yet built is undeleted
				// through the transaction. One already deleted in the database gets a fresh copy
				// and is marked not persistent, so the next save inserts the row again. A DO with
				// pending changes gets a fresh copy of originalData. Auto-save then writes the
				// result when configured.
				if (isDeleted() && !isDeletedFromDatabase) {
                    unDelete(transaction);
				} else {
                  if(isDeleted() && isDeletedFromDatabase) {
                     data = ((UserLinkDataStruct) originalData).duplicate();
                     set_Version(tempVersion);
                     persistent = false;
                     deleted = false;
                     isDeletedFromDatabase = false;
                     if(isAutoSave()) {
						 save(transaction, false);
		            }
			      } else {
                            data = ((UserLinkDataStruct) originalData).duplicate();
							set_Version(tempVersion);
                            if(isAutoSave()) {
					            save(transaction, false);
			                }
			      }
		        }
         }
        } catch(Exception ex) {
            throw(new DataObjectException("Error during Undo operation"));
        }
    }

    /**
	 * Do autosaving.
	 */
    private void doAutoSave() throws DataObjectException{
        // Saves at once only when auto-save is allowed for this DO, the DO has a transaction and
        // AutoSave is configured. A save failure is wrapped in DataObjectException.
        if(autoSaveAllowed && null != transaction) {
           if(isAutoSave()) {
		  		try {
		    		save(transaction, false);
                }catch(Exception ex) {
                	throw(new DataObjectException("Error during transaction's writting data into database", ex));
                }
           }
        }
    }

  public void dumpData(boolean incrementVersion) {
    // Drops both structs and the resolved referenced DOs but keeps the oid and version. With
    // version 3 and incrementVersion true, the emptied DO ends at version 4. set_Version refuses
    // lower values.
    ObjectId _oid = get_OId();
    int _version = (incrementVersion ? 1 : 0) + get_Version();
    data = null;
    originalData = null;
    valueOfUserid = null; valueOfGroupid = null;
    set_OId(_oid);
    set_Version(_version);
  }

  public void reloadData() 
              throws SQLException, ObjectIdException, DataObjectException{
    // Forgets the loaded values without raising the version, then reads the row again.
    dumpData(false);
    loadData();
  }

  /** Creates instance of UserLinkDO.
   When we don't know BigDecimal is UserLinkDO type or not.
   */
  private static UserLinkDO publicCreateExisting(String _dbName, BigDecimal _oid, DBTransaction dbt) 
                   throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        // A null oid gives null, and a null database name means the class's logical database. With
        // JTA configured and no transaction given, a new transaction is created for the lookup.
        // Configuration errors are ignored and other errors are only printed.
        if(null == _oid) {
            return null;
        }
        if(null == _dbName) {
            _dbName = get_logicalDBName();
        }
        try {
            if(   null == dbt 
               && DODS.getDatabaseManager().getConfig().getBoolean( "DB." +_dbName + ".JTA", DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA",false)) ) {
                  dbt = DODS.getDatabaseManager().createTransaction(_dbName);
            }
        }  catch(ConfigException e) {    
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        // Queries that database by oid; more than one match is reported as a non-unique result.
        UserLinkQuery qry = new UserLinkQuery(dbt);
        qry.setLogicalDatabase(_dbName);
        qry.setQueryOId(new ObjectId(_oid));
        qry.requireUniqueInstance();
        try{
             return qry.getNextDO();
        } catch (NonUniqueQueryException nuqe){
             throw(new DataObjectException("Query didn't give unique result."));
        }
    }

    /**
      * Delivers a hash code value for this DO. 
      */
     public int hashCode(){
        // Based on the handle, matching equals, so two DOs with the same oid hash alike.
        return __the_handle.hashCode();    
     }

    void writeXMLProperties(Writer w) throws DataObjectException {
        // Writes the WebRowSet properties element. The command selects all columns when the DO is
        // loaded, otherwise only the oid and version columns, filtered by this oid and current
        // version. For oid 1000003 at version 2 the WHERE part reads "<oid column>=1000003 AND
        // <version column>=2".
        try {
            w.write("  <wrs:properties>\n");
            w.write("    <wrs:command>SELECT ");
            if (null != originalData && ! get_DataStruct().isEmpty()) {
                w.write("*");
            } else {
                w.write(get_OIdColumnName() + ", " + get_versionColumnName());
            }
            w.write(" FROM " + tableName + " WHERE " + get_OIdColumnName() + "=");
            w.write(get_Handle());
            w.write(" AND " + get_versionColumnName() + "=");
            w.write(get_Version() + "</wrs:command>\n");
            w.write("    <wrs:concurrency></wrs:concurrency>\n");
            w.write("    <wrs:datasource></wrs:datasource>\n");
            w.write("    <wrs:escape-processing></wrs:escape-processing>\n");
            w.write("    <wrs:fetch-direction></wrs:fetch-direction>\n");
            w.write("    <wrs:fetch-size></wrs:fetch-size>\n");
            w.write("    <wrs:isolation-level></wrs:isolation-level>\n");
            w.write("    <wrs:key-columns></wrs:key-columns>\n");
            w.write("    <wrs:map></wrs:map>\n");
            w.write("    <wrs:max-field-size></wrs:max-field-size>\n");
            w.write("    <wrs:max-rows></wrs:max-rows>\n");
            w.write("    <wrs:query-timeout></wrs:query-timeout>\n");
            w.write("    <wrs:read-only></wrs:read-only>\n");
            w.write("    <wrs:rowset-type></wrs:rowset-type>\n");
            w.write("    <wrs:show-deleted></wrs:show-deleted>\n");
            w.write("    <wrs:table-name>" + tableName + "</wrs:table-name>\n");
            w.write("    <wrs:url></wrs:url>\n");
            w.write("    <wrs:sync-provider>\n");
            w.write("      <wrs:sync-provider-name>" + this.getClass().getName() +
                    "</wrs:sync-provider-name>\n");
            w.write("      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
            w.write("      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");
            w.write("      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
            w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
            w.write("    </wrs:sync-provider>\n");
            w.write("  </wrs:properties>\n");
        } catch(Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }
    
    /**
     * Output is built in a StringWriter and written to ow in one call, so ow receives nothing when
     * any part fails.
     */
    public void writeXML(Writer ow) throws DataObjectException {
        try {
            Writer w = new StringWriter();
            UserLinkDataStruct.writeXMLhead(w);       
            writeXMLProperties(w);
            UserLinkDataStruct.writeXMLMetadata(w);
            // Data und Ende
            w.write("  <wrs:data>\n");
            this.get_DataStruct().writeXMLData(w);
            w.write("  </wrs:data>\n");
            w.write("</wrs:webRowSet>\n");
            ow.write(w.toString());
        } catch (DataObjectException e) {
            throw e;
        } catch(Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }
    
	public boolean equals(Object obj) {
	    // Equal when the other object is a UserLinkDO with the same handle, whatever its database
	    // or loaded state.
	    return (obj instanceof UserLinkDO) && __the_handle.equals(((UserLinkDO)obj).__the_handle);
    }



    public UserDO getUserid() throws DataObjectException{
        // Resolves the referenced UserDO on first call through UserDO.ceInternal in this DO's
        // transaction and keeps it until the oid changes. A null foreign key gives null.
        if(null == valueOfUserid) {
	        ObjectId fk = objectId_getUserid();
	        if (null != fk) {
		        try {
                  valueOfUserid = UserDO.ceInternal(fk, get_transaction());
                } catch (Exception e) {
                  throw(new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.UserDO with ObjectId:" + fk, e));
                }
            }
        }
        return valueOfUserid;
    } // getUserid

    public ObjectId objectId_getUserid() throws DataObjectException{
        // Loads if needed; the value comes from data when changed, otherwise from originalData.
        checkLoad(false);
        return get_DataStruct().getUserid();
      }

      /**
       * The same oid as a BigDecimal, or null when unset.
       */
      public BigDecimal oid_getUserid() throws DataObjectException{
        ObjectId ret = objectId_getUserid();
        return (null == ret) ? null : ret.toBigDecimal();
      }

	/**
	 * Resolves from the saved snapshot each call, without caching, so it ignores unsaved changes.
	 */
	public UserDO originalData_getUserid() throws DataObjectException{
        UserDO ret = null;
	    ObjectId fk = originalData_objectId_getUserid();
	    if (null != fk) {
	      try {
             ret = UserDO.ceInternal(fk, get_transaction());
           } catch (Exception e) {
             throw(new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.UserDO with ObjectId:" + fk, e));
             }
        }
        return ret;
    } // originalData_getUserid

    /**
     * Reads originalData directly, after checkLoad has made sure it is loaded.
     */
    public ObjectId originalData_objectId_getUserid() throws DataObjectException{
        checkLoad(false);
        return ((UserLinkDataStruct) originalData_get()).getUserid();
      }

      public BigDecimal originalData_oid_getUserid() throws DataObjectException{
        ObjectId ret = originalData_objectId_getUserid();
        return (null == ret) ? null : ret.toBigDecimal();
      }


    public void setUserid(UserDO value) throws DataObjectException{
        _setUserid(value);
    }
    protected void _setUserid(UserDO value) throws DataObjectException {
        // A referenced DO in a different transaction is rejected. The check is skipped when either
        // side has no transaction.
        if ((transaction != null) && (value != null) && (value.get_transaction() != null)) {
             if (!value.get_transaction().equals(transaction)) {
                 throw new DataObjectException("Referenced DO doesn't belong this transaction ");
             }                                                              
        }                                                                               
        // The oid is written first because oid_setUserid clears valueOfUserid; assigning the value
        // afterwards keeps the resolved DO.
        oid_setUserid(null != value ? value.get_OId() : null);
        valueOfUserid = value;
    } // setUserid

    public void oid_setUserid(ObjectId value) throws DataObjectException {
        // Makes the writable copy and marks it non-empty before the write. changedUserid is ORed
        // with colChanged, which markNewValue updates, so once raised it stays raised until the
        // change flags are cleared. Auto-save runs only while the flag is raised.
        checkLoad(true);
        data.set_Empty(false);
        data.setUserid(markNewValue(data.getUserid(), value)); changedUserid |= colChanged;
        valueOfUserid = null;
        if(changedUserid) {
            doAutoSave();
        }
	}

	/**
	 * Converts the number to an ObjectId. A conversion failure is rethrown as DataObjectException,
	 * and DataObjectException passes through unchanged.
	 */
	public void oid_setUserid(BigDecimal value) throws DataObjectException {
        try {
            oid_setUserid(null == value ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw(new DataObjectException("Failed to set", e));
        }
	}
    /**
     * Same as the BigDecimal form, parsing the oid from text.
     */
    public void oid_setUserid(String value) throws DataObjectException {
        try {
            oid_setUserid(null == value ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw(new DataObjectException("Failed to set", e));
        }
	}



    /**
     * Same lazy resolution as getUserid, for the GroupDO reference.
     */
    public GroupDO getGroupid() throws DataObjectException{
        if(null == valueOfGroupid) {
	        ObjectId fk = objectId_getGroupid();
	        if (null != fk) {
		        try {
                  valueOfGroupid = GroupDO.ceInternal(fk, get_transaction());
                } catch (Exception e) {
                  throw(new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.GroupDO with ObjectId:" + fk, e));
                }
            }
        }
        return valueOfGroupid;
    } // getGroupid

    public ObjectId objectId_getGroupid() throws DataObjectException{
        // Loads if needed; pending changes in data take precedence.
        checkLoad(false);
        return get_DataStruct().getGroupid();
      }

      public BigDecimal oid_getGroupid() throws DataObjectException{
        ObjectId ret = objectId_getGroupid();
        return (null == ret) ? null : ret.toBigDecimal();
      }

	/**
	 * Resolves from the saved snapshot each call, ignoring unsaved changes.
	 */
	public GroupDO originalData_getGroupid() throws DataObjectException{
        GroupDO ret = null;
	    ObjectId fk = originalData_objectId_getGroupid();
	    if (null != fk) {
	      try {
             ret = GroupDO.ceInternal(fk, get_transaction());
           } catch (Exception e) {
             throw(new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.GroupDO with ObjectId:" + fk, e));
             }
        }
        return ret;
    } // originalData_getGroupid

    public ObjectId originalData_objectId_getGroupid() throws DataObjectException{
        // Reads originalData directly after checkLoad.
        checkLoad(false);
        return ((UserLinkDataStruct) originalData_get()).getGroupid();
      }

      public BigDecimal originalData_oid_getGroupid() throws DataObjectException{
        ObjectId ret = originalData_objectId_getGroupid();
        return (null == ret) ? null : ret.toBigDecimal();
      }


    public void setGroupid(GroupDO value) throws DataObjectException{
        _setGroupid(value);
    }
    protected void _setGroupid(GroupDO value) throws DataObjectException {
        // Same transaction-membership check as for userid.
        if ((transaction != null) && (value != null) && (value.get_transaction() != null)) {
             if (!value.get_transaction().equals(transaction)) {
                 throw new DataObjectException("Referenced DO doesn't belong this transaction ");
             }                                                              
        }                                                                               
        // oid first, then the resolved DO, since oid_setGroupid clears valueOfGroupid.
        oid_setGroupid(null != value ? value.get_OId() : null);
        valueOfGroupid = value;
    } // setGroupid

    public void oid_setGroupid(ObjectId value) throws DataObjectException {
        // Same copy, change-flag and auto-save rules as oid_setUserid.
        checkLoad(true);
        data.set_Empty(false);
        data.setGroupid(markNewValue(data.getGroupid(), value)); changedGroupid |= colChanged;
        valueOfGroupid = null;
        if(changedGroupid) {
            doAutoSave();
        }
	}

	/**
	 * Conversion failures become DataObjectException.
	 */
	public void oid_setGroupid(BigDecimal value) throws DataObjectException {
        try {
            oid_setGroupid(null == value ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw(new DataObjectException("Failed to set", e));
        }
	}
    /**
     * Same as the BigDecimal form, parsing the oid from text.
     */
    public void oid_setGroupid(String value) throws DataObjectException {
        try {
            oid_setGroupid(null == value ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw(new DataObjectException("Failed to set", e));
        }
	}



 // ----- compare element method
   public boolean compareCond(Condition cond) {
       try {
         // Compares against the referenced DO's data struct when the reference resolves, otherwise
         // against null. An unknown column index, or any exception while resolving, gives false.
         switch(cond.getColumnIndex()) {
           case COLUMN_USERID : {
            if(getUserid() != null) {
              CoreDataStruct xDataStruct = getUserid().get_DataStruct();
              return QueryBuilder.compare(xDataStruct, cond.getValue(), cond.getOperator());
             } else {
               return QueryBuilder.compare(getUserid(), cond.getValue(), cond.getOperator());
             } 
		  }
		  case COLUMN_GROUPID : {
            if(getGroupid() != null) {
              CoreDataStruct xDataStruct = getGroupid().get_DataStruct();
              return QueryBuilder.compare(xDataStruct, cond.getValue(), cond.getOperator());
             } else {
               return QueryBuilder.compare(getGroupid(), cond.getValue(), cond.getOperator());
             } 
		  }
          default:
            return false;
        }
       } catch (Exception e) {
         return false;
     }

   }

    
//===============================================================================================================

/**
 * Sets the internal logical database name.
 * Get logicalDBName from the configuration file.
 */
 public static synchronized void setLogicalDBName(String logicalDbNameInConfFile) {
     // A null or empty name falls back to the database manager's default database.
     if(null == logicalDbNameInConfFile || 0 == logicalDbNameInConfFile.length()) {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
     } else {
           logicalDbName = logicalDbNameInConfFile;
     }
 }
/**
 * Returns the name of logical database.
*/
public static synchronized String get_logicalDBName() {
     // Fills the name with the default database on first use.
     if(logicalDbName == null) {
          logicalDbName =  DODS.getDatabaseManager().getDefaultDB();
     }
     return logicalDbName;
}

/**
 * Creates a transaction for the logical database of this DO.
 */
    public static DBTransaction createTransaction()  throws com.lutris.appserver.server.sql.DatabaseManagerException, java.sql.SQLException {
       try {
            // The new transaction is tagged with the logical database name, which DOs created with
            // it read as their origin. On failure the error explains which configuration entries
            // must exist for that name.
            DBTransaction ret = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
            ret.setDatabaseName(get_logicalDBName());
            return ret;
        } catch (DatabaseManagerException e) {
            String  err = "";
            if(null != get_logicalDBName() ) {
               err = ("ERROR: Could not create a DBTransaction.  " 
						+ "UserLinkDO.logicalDbName='" + get_logicalDBName() + "'.  "
                       + "The application .conf file must list this name in " 
					   + "DatabaseManager.Databases[], and there must be " 
					   + "DatabaseManager.DB."
                       + get_logicalDBName() + " settings.");
            }
            throw new DatabaseManagerException(err, e);
        }
    }
    
    /**
     * Creates a query for this DO.
     * @return a DBQuery object suitable for the default logical database
     * for this DODS DO.
     * @param trans a DBTransaction, used normally for iterative 
     * operations on that query during and over connection breaks.
     * This is why we need the transaction: DB-specific query 
     * creation. Without one, the query gets a connection of its own.
     */
    public static DBQuery createQuery(DBTransaction trans)  throws com.lutris.appserver.server.sql.DatabaseManagerException, java.sql.SQLException {
        // Without a transaction the query comes straight from the database manager for the logical
        // database.
        return (null == trans) ? DODS.getDatabaseManager().createQuery(get_logicalDBName()) : trans.createQuery();
    }
 

  /** Creates UserLinkDO with its data from a ResultSet.
   *   sqlstm returnvariable.doData( res, returnreference ).method
   */
  protected UserLinkDO(ResultSet rs)
            throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
      // No transaction: the DO gets the logical database as origin and is not locked.
      this(rs, null);
  }

  /** Creates instance of UserLinkDO.
   returnvariable.doData( res, returnreference ).method
   */

  protected UserLinkDO(ResultSet rs, DBTransaction dbTrans)
           throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
        // initialize the super class
        super(rs);
        // Stores the transaction, sets the origin database, fills the DO from the current row,
        // registers it in the transaction cache, and locks it in the transaction when one is
        // given.
        setTransaction(dbTrans);
        String originDatabase = null;
        if(dbTrans != null) {
           originDatabase = dbTrans.getDatabaseName();
        }
        if(originDatabase == null) {
           originDatabase = get_logicalDBName();
        }

        // must set database name
        get_DataStruct().set_Database(originDatabase);
                             
        initFromResultSet(rs);

        addToTransactionCache(this, dbTrans);
        if(dbTrans != null) {
            dbTrans.lockDO(this);
        }
  }
    

    private void initFromResultSet(ResultSet rs)
     throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException{
        // Auto-save is off while the fields are filled, so the oid setters do not write back
        // values just read.
        autoSaveAllowed = false; // This is to disable autosaving through setXXX functions, while reading from database
        if(null == get_DataStruct()) {
           originalData = new UserLinkDataStruct();
        }
        // Prepares a writable copy so the oid setters can write into it.
        if(null == data) {
           data = ((UserLinkDataStruct)originalData).duplicate();
           data.readOnly = false;
        }
        data.set_Empty(false);

        // The version column is read only when versioning is on.
        if(versioning) {
           set_Version(rs.getInt(get_versionColumnName()));
        }

  oid_setUserid(rs.getBigDecimal("userid"));
  oid_setGroupid(rs.getBigDecimal("groupid"));

  // After filling, the DO counts as stored and clean. syncStructs(false) then makes the copy the
  // read-only snapshot and adds it to the shared cache.
  setPersistent(true);
  markClean();

  syncStructs(false);
  autoSaveAllowed = true;

  }

    //------ else ------------------------------------------------------------------

  /**
   * Internal method for initialization <code>coulmnsName</code>
   * with all table column names 
   */
    private static void initColumnsNameString (Boolean orderedWithTable) {
       // null gives "SHKUserGroupTable.*". Otherwise each column is prefixed with a marker that
       // depends on the flag. The list is the oid column, the version column if versioning is on,
       // userid and groupid; with versioning on the version column is appended again at the end.
       // With versioning off the trailing ", " is cut: "p.oid, p.userid, p.groupid" with p as the
       // prefix.
       if(orderedWithTable == null) { 
           columnsNameString = "SHKUserGroupTable" + ".*";
       } else {
           columnsNameString = "";
           String tName;
           if(orderedWithTable.booleanValue()) {
               tName = "@T@" + "_" + "SHKUserGroupTable" + "_" + "@@" + ".";
           } else {
               tName = "@F@" + "_" + "SHKUserGroupTable" + "_" + "@@" + ".";
           }
           String oidStr = get_OIdColumnName();
           String verStr = get_versionColumnName();

           columnsNameString = tName + oidStr + ", ";
  
           if(versioning) {
              columnsNameString += tName + verStr + ", ";
           }
        
      			columnsNameString += tName + "userid, ";
      			columnsNameString += tName + "groupid, ";
           if(versioning) {
              columnsNameString += tName + verStr;
           } else {
              columnsNameString = columnsNameString.substring(0, columnsNameString.length() - 2);
           }
      }
    }
  /** 
   * The insert query.
   * 
   * @param conn the DBConnection handle.
   * @return the query to be inserted in one transaction.
   */
  public PreparedStatement getInsertStatement(DBConnection conn) throws SQLException {
    // A DO whose delete statement was built cannot be inserted again.
    if(isDeletedFromDatabase) {  // Do not update previously deleted DO
       throw new DBRowUpdateException("Object " + get_OId() + " is already deleted");
    }
    PreparedStatement stmt = null;
    // Column order is userid, groupid, the oid column when objectIdentityType is 1, then the
    // version. That gives four placeholders in that case and three otherwise.
    String stmtStr = "insert into "+ tableName + " ( userid, groupid " + (objectIdentityType() == 1 ? ("" + ", " + get_OIdColumnName()) : " "  ) + ", " + get_versionColumnName() +  " )";
    if(objectIdentityType() == 1)
       stmtStr +=  (" values ( ?, ?, ?, ?)");
    else
       stmtStr     += (" values ( ?, ?, ?)");
     
    // Type 2 uses the extended connection call with a true flag; the other types use a plain
    // prepared statement.
    if(objectIdentityType() == 2)
        stmt = ((ExtendedDBConnection)conn).prepareStatement(stmtStr, true);
    else
        stmt = conn.prepareStatement(stmtStr);

  
        // One-element array holding the next parameter index, starting at 1. Each setPrepStmtParam
        // call shares it, so binding order must match the column order above.
        int[] param = new int[1];
        param[0] = 1;	

   try {
    // A resolved referenced DO overrides the stored oid before binding, so the inserted foreign
    // key is the one that DO currently has.
    if(null != valueOfUserid)
     oid_setUserid(valueOfUserid.get_OId().toBigDecimal());
   setPrepStmtParam_BigDecimal(stmt, param, oid_getUserid());
   if(null != valueOfGroupid)
     oid_setGroupid(valueOfGroupid.get_OId().toBigDecimal());
   setPrepStmtParam_BigDecimal(stmt, param, oid_getGroupid());
      if(objectIdentityType() == 1)
        setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
     setPrepStmtParam_int(stmt, param, get_NewVersion());
    } catch (Exception e) {
        // Any binding failure is turned into an SQLException carrying the message.
        throw new SQLException("Data Object error: " + e.getMessage());
    }

    statistics.incrementInsertNum();
  
    return stmt;
 }


  public void doCheck(boolean value) {
      // Sets the lock flag directly; doLock and doTouch raise and restore it themselves.
      this._lockDO = value;
  }
  /**
   * Locks (puts write lock) on the record in DB table, ecxept if
   * configuration contain <code>ReadOnly=true</code> property, 
   * where it have not effect on any others transactions.
   */
  public void doLock() throws SQLException {
     // Locks the row through the transaction without raising the version, then restores the
     // previous lock flag. Without a transaction nothing happens.
     if(null != transaction) {
       this.incrementVersionToo = false;
       boolean oldLockDO = this._lockDO; this._lockDO = true;
       transaction.lockDO(this); // internaly call executeLockingStatement
       this._lockDO = oldLockDO;
     }
  }

  /**
   * Change the object in DB table for purposes of (optimistic) locking.
   * Change version column in DB.
   * In cache level (if is used) the old DS is must be supersede whit new, that
   * have all the some data excepting a version.
   */
  public void doTouch() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
    // Loads and makes a writable copy, marks the DO changed, then locks through the transaction
    // with a version increase. Without a transaction nothing happens.
    if(null != transaction) {
      checkLoad(true);
      markNewValue();
      this.incrementVersionToo = true;
      boolean oldLockDO = this._lockDO; this._lockDO = true;
      transaction.lockDO(this); // internaly call executeLockingStatement
      this._lockDO = oldLockDO;
    }
  }

  /** 
   * The lock/touch query.
   * 
   * @param conn the DBConnection handle.
   */
  public void executeLockingStatement(DBConnection conn)
                   throws SQLException {
    // Does nothing unless a lock or touch is in progress. A DO already deleted in the database
    // cannot be locked.
    if(!this._lockDO) return;
    StringBuffer updateStmt = new StringBuffer();
    PreparedStatement stmt = null;
    
    if(isDeletedFromDatabase) {  // Do not update previously deleted DO
      throw new SQLException(tableName + " (" + get_OId() + ") is already deleted, " 
                            + "cannot lock it.");	
    }

    int[] param = new int[1];
    param[0] = 1;

    try {
        updateStmt.append("Update ");
        updateStmt.append(tableName).append(" set ");
        updateStmt.append(get_versionColumnName()).append(" = ? ");	
         // The WHERE clause repeats the current version, so the row matches only if nobody changed
         // the version meanwhile. For version 7 a touch sets 8 where the version is 7, and a lock
         // sets 7 where it is 7.
         updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");


        stmt = conn.prepareStatement(updateStmt.toString());
        setPrepStmtParam_int(stmt, param, get_Version() + ((this.incrementVersionToo) ? 1 : 0));
        setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
        setPrepStmtParam_int(stmt, param, get_Version());

        if(null != stmt) {
             conn.executeUpdate(stmt, "execute update");
             // After a touch the in-memory version follows the database, for example 7 to 8.
             if(this.incrementVersionToo) {
                      set_Version(get_Version() + 1);
             }
          }
    } catch (Exception e) {
        e.printStackTrace();
        throw new SQLException("Data Object error: " + e.getMessage());
    }

}



  /** 
   * The update query.
   * 
   * @param conn the DBConnection handle.
   * @return the query to be inserted in one transaction.
   */
  public PreparedStatement getUpdateStatement(DBConnection conn)
                   throws SQLException {
    StringBuffer updateStmt = new StringBuffer();
    PreparedStatement stmt;

    // A DO already deleted in the database cannot be updated. The writable copy in data must exist
    // here, since the new version is written into it.
    if(isDeletedFromDatabase) {  // Do not update previously deleted DO
      throw new SQLException("Object " + get_OId() + " is already deleted");
    }
    // The version is raised first and bound as the new value. The WHERE clause then uses the new
    // value minus one, the old version. From version 3 the statement sets the version to 4 where
    // the version is 3.
    data.set_Version(get_Version() + 1);
    int[] param = new int[1];
    param[0] = 1;

    try {
        updateStmt.append("Update ");
        updateStmt.append(tableName).append(" set ");
        updateStmt.append(get_versionColumnName()).append(" = ? ");	
		// Only columns whose change flag is set are added, and the flags are cleared as they are
		// bound. An update with no changed columns still raises the version.
		if(changedUserid){
                        updateStmt.append(", Userid = ? ");
                }
		if(changedGroupid){
                        updateStmt.append(", Groupid = ? ");
                }
        updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");	

        stmt = conn.prepareStatement(updateStmt.toString());

        setPrepStmtParam_int(stmt, param, get_Version());
		if(changedUserid){
                        // As on insert, a resolved referenced DO overrides the stored oid before
                        // it is bound.
                        if(null != valueOfUserid) {
                                oid_setUserid(valueOfUserid.get_OId().toBigDecimal());
                    }
                        setPrepStmtParam_BigDecimal(stmt, param, oid_getUserid());
                        changedUserid=false;
                }
		if(changedGroupid){
                        if(null != valueOfGroupid) {
                                oid_setGroupid(valueOfGroupid.get_OId().toBigDecimal());
                    }
                        setPrepStmtParam_BigDecimal(stmt, param, oid_getGroupid());
                        changedGroupid=false;
                }
        setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
        setPrepStmtParam_int(stmt, param, get_Version() - 1);
    } catch (Exception e) {
        e.printStackTrace();
        throw new SQLException("Data Object error: " + e.getMessage());
    }

    statistics.incrementUpdateNum();

    return stmt;
  }

 /** 
  * The delete query.
  * 
  * @param conn the DBConnection handle.
  * @return the query to be inserted in one transaction.
  */
 public PreparedStatement getDeleteStatement(DBConnection conn)
                  throws SQLException {
  String sql = "";
  // With DeleteCheckVersion, the delete also needs the current version, so a row changed elsewhere
  // is not deleted. Otherwise the oid alone decides.
  if(isDeleteCheckVersion()) {
     sql = "delete from "+tableName+" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?";
  } else {
    sql = "delete from "+tableName+" where " + get_OIdColumnName() + " = ?";
  }
  PreparedStatement stmt = conn.prepareStatement(sql);
  stmt.setBigDecimal(1, get_OId().toBigDecimal());
  if(isDeleteCheckVersion()) {	
    stmt.setInt(2, get_Version());
  }
        
  statistics.incrementDeleteNum();
  // Marks the DO deleted in the database once the statement exists, before it runs.
  isDeletedFromDatabase = true;
  return stmt;
}

  //====================================================================================
  // LOGGING FUNCTIONS
  //====================================================================================

  /**
   * Output out major data structures in a debug friendly form.
   * Uses each class's and superclass's <code>toString()</code>.
   */
  public String toString() {
    return toString(1);
  }
  /**
   * Use this one!
   */
  public String toString(int indentCount) {
    // Each indent level adds ". ". Column values and the superclass text are shown only when the
    // DO is loaded.
    String indent="";
    for (int i=0; i<indentCount; i++)
       indent = indent + ". ";
    StringBuffer sb = new StringBuffer();
    sb.append(indent+"UserLinkDO:");

    ObjectId oid = get_OId();
    String id = "virgin";
    if (null != oid) {
      id = oid.toString();
    }
    sb.append(" OID=" + id + ",VERSION="+get_Version());
    if(isLoaded()) {
      sb.append("\n"+indent+"userid="+get_DataStruct().getUserid());
      sb.append("\n"+indent+"groupid="+get_DataStruct().getGroupid());
      sb.append("\n"+indent+"SUPER="+super.toString(indentCount));
    }
    return sb.toString();
  }

 /**
  * Empty check hook called by modifyDO before a save; it throws nothing here.
  */
 protected void okToCommit() throws RefAssertionException {
 }

 /**
  * Empty check hook called by modifyDO before a delete.
  */
 protected void okToDelete() throws RefAssertionException {
 }

 /**
    * PRIVATE METHOD
    */
 public void commit() 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
   // Commits in the DO's own transaction, or in a new one when it has none.
   commit(null);
 }

    /**
    * PRIVATE METHOD
    */
 public void commit(DBTransaction dbt) 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
   
  // Rejected when the table is configured read-only.
  if(cache.getTableConfiguration().isReadOnly()) {
      throw new AssertionDataObjectException("UserLinkDO's cache is read-only. Therefore, DML opertions are not allowed.");
  }

   DBTransaction dbtlocal = dbt;
   boolean needToCommit = false;
   try {
      // With no transaction given, the DO's own is used, or a new one on the origin database that
      // this method commits and releases. A given transaction must match the DO's, if the DO has
      // one.
      if (dbtlocal == null) {
         if (get_transaction() == null) {
                         dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                         dbtlocal.setDatabaseName(get_OriginDatabase());
                         needToCommit = true;
         } else {
                         dbtlocal = transaction;
         }
      } else {
         if (get_transaction() != null && !get_transaction().equals(dbt)) {
                        throw new DatabaseManagerException("DO doesn't belong this transaction.");
         }
      }
                
      modifyDO(dbtlocal, false);
                	  
      if (needToCommit) {          
                dbtlocal.commit();
      }
                
   } catch (DataObjectException e) {
      // A DataObjectException is not thrown on. modifyDO runs again with the caller's argument,
      // possibly null, so it resolves the transaction itself.
      modifyDO(dbt, false);//we use originial parameters
   } catch (SQLException sqle) {
                  // SQL failures roll back only a transaction created here. A rollback failure is
                  // prepended to the message.
                  StringBuffer message = new StringBuffer("Failed to commit DO: ");
                  message.append(sqle.getMessage());
                  if (needToCommit) {
                       try {
                           dbtlocal.rollback();
                       } catch (SQLException sqle2) {
                           message.insert(0, "\n");
                            message.insert(0, sqle2.getMessage());
                            message.insert(0, "Rollback failed: ");
                       }
                  }
                  throw new SQLException(message.toString());
   } finally {
       if (needToCommit) {
            dbtlocal.release();
       }
    }
}

   /**
    * PRIVATE METHOD
    */
 public void save() 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
   // Saves in the DO's own transaction and also saves dirty referenced DOs.
   save(get_transaction(), true);
 }

 /**
    * PRIVATE METHOD
    */
 public void save(boolean references) 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
   // references chooses whether dirty referenced DOs are checked and saved first.
   save(get_transaction(), references);
 }
       
    /**
    * PRIVATE METHOD
    */
 public void save(DBTransaction dbt) 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
   // Saves in the given transaction, including referenced DOs.
   save(dbt, true);
 }
 

    /**
    * PRIVATE METHOD
    */
 public void save(DBTransaction dbt, boolean references) 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
  
 // Same transaction rules as commit; references is passed to modifyDO.
 if(cache.getTableConfiguration().isReadOnly()) {
      throw new AssertionDataObjectException("UserLinkDO's cache is read-only. Therefore, DML opertions are not allowed.");
 }

   DBTransaction dbtlocal = dbt;
   boolean needToCommit = false;
   try {
      if (dbtlocal == null) {
              if (get_transaction() == null) {
                      dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                      dbtlocal.setDatabaseName(get_OriginDatabase());
                      needToCommit = true;
              } else {
                      dbtlocal = transaction;
              }
      } else {
              if (get_transaction() != null && !get_transaction().equals(dbt)) {
                  throw new DatabaseManagerException("DO doesn't belong this transaction.");
              }
      }
                
     modifyDO(dbtlocal, false, references);
                	  
     if (needToCommit) {          
           dbtlocal.commit();
     }
                
   } catch (DataObjectException e) {
      // The retry after a DataObjectException calls the two-argument modifyDO, which always
      // handles references.
      modifyDO(dbt, false);//we use originial parameters
   } catch (SQLException sqle) {
              StringBuffer message = new StringBuffer("Failed to insert/update DO: ");
              message.append(sqle.getMessage());
              if (needToCommit) {
                 try {
                    dbtlocal.rollback();
                 } catch (SQLException sqle2) {
                       message.insert(0, "\n");
                       message.insert(0, sqle2.getMessage());
                       message.insert(0, "Rollback failed: ");
                 }
              }
              throw new SQLException(message.toString());
   } finally {
       if (needToCommit) {
          dbtlocal.release();
       }
   }
 }


 /**
  * PRIVATE METHOD
  */
 public void delete() 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
   // Deletes in the DO's own transaction as the root of the delete.
   delete(get_transaction(), true);
 }

 /**
    * PRIVATE METHOD
    */
 public void delete(DBTransaction dbt) 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
   // Deletes in the given transaction as the root of the delete.
   delete(dbt, true);
 }

  /**
  * PRIVATE METHOD
  */
 public void unDelete() 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
     // Undeletes in the DO's own transaction.
     unDelete(get_transaction());
 }



 /**
  * PRIVATE METHOD
  */
 public void delete(DBTransaction dbt, boolean rootDO) 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
    // Records whether this DO starts the delete, before the read-only check can throw.
    isRootDeleteNode = rootDO;
    if(cache.getTableConfiguration().isReadOnly()) {
        throw new AssertionDataObjectException("UserLinkDO's cache is read-only. Therefore, DML opertions are not allowed.");
    }

   DBTransaction dbtlocal = dbt;
   boolean needToCommit   = false;
   try {
     if (dbtlocal == null) {
          if (get_transaction() == null) {
              dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
              dbtlocal.setDatabaseName(get_OriginDatabase());
              needToCommit = true;
          } else {
                dbtlocal = transaction;
            }
     } else {
           // A given transaction must match the DO's own, if it has one.
           if (get_transaction() != null && !get_transaction().equals(dbtlocal)) {
               throw new DatabaseManagerException("DO doesn't belong this transaction.");
           }
        }
                            
      // be very carefull
      modifyDO(dbtlocal, true);
                	    
      if (needToCommit) {
             dbtlocal.commit();
      } 
   } catch (DataObjectException e) {
         // A DataObjectException leads to a retry with the caller's transaction argument, still as
         // a delete.
         modifyDO(dbt, true);  //we use only 'delete' originail parameter //
   } catch (SQLException sqle) {
               StringBuffer message = new StringBuffer("Failed to delete DO: ");
               message.append(sqle.getMessage());
               if (needToCommit) {
                   try {
                       dbtlocal.rollback(); 
                   } catch (SQLException sqle2) {
                       message.insert(0, "\n");
                       message.insert(0, sqle2.getMessage());
                       message.insert(0, "Rollback failed: ");
                   }
               }
               throw new SQLException(message.toString());
  } finally { 
      if (needToCommit) {
          dbtlocal.release();
      }
     }
 }

 /**
  * PRIVATE METHOD
  */
 public void unDelete(DBTransaction dbt) 
              throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
    if(cache.getTableConfiguration().isReadOnly()) {
        throw new AssertionDataObjectException("UserLinkDO's cache is read-only. Therefore, DML opertions are not allowed.");
    }
    DBTransaction dbtlocal = dbt;
    boolean needToCommit   = false;
    try {
      if (dbtlocal == null) {
           if (get_transaction() == null) {
              dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
              dbtlocal.setDatabaseName(get_OriginDatabase());
              needToCommit = true;
          } else {
                dbtlocal = transaction;
         }
      } else {
                if (get_transaction() != null && !get_transaction().equals(dbtlocal)) {
                     throw new DatabaseManagerException("DO didn't belong this transaction.");
                }
            }
                            
      // Clearing the deleted state and marking the DO not persistent makes modifyDO insert the row
      // again rather than update it.
      setDeleted(false);
      isDeletedFromDatabase = false;
      persistent = false;
      modifyDO(dbtlocal, false);
                    	    
      if (needToCommit) {
          dbtlocal.commit();
      } 
      isDeletedFromDatabase = false;
    } catch (DataObjectException e) {
              persistent = true;
              setDeleted(true);
    } catch (SQLException sqle) {
                  StringBuffer message = new StringBuffer("Failed to undelete DO: ");
                  message.append(sqle.getMessage());
                  if (needToCommit) {
                     try {
                         dbtlocal.rollback(); 
                     } catch (SQLException sqle2) {
                         message.insert(0, "\n");
                         message.insert(0, sqle2.getMessage());
                         message.insert(0, "Rollback failed: ");
                     }
                  }
                  throw new SQLException(message.toString());
      } finally { 
      if (needToCommit) {
          dbtlocal.release();
      }
    }
                        
  }

 /**
  * Empty hooks called before a dirty referenced DO is saved. They throw nothing here.
  */
 protected void okToCommitUserid(UserDO member) throws RefAssertionException {
 }

 protected void okToDeleteUserid(UserDO member) throws RefAssertionException {
 }

 protected void okToCommitGroupid(GroupDO member) throws RefAssertionException {
 }

 protected void okToDeleteGroupid(GroupDO member) throws RefAssertionException {
 }

 /**
  * PRIVATE METHOD
  */

 protected void modifyDO(DBTransaction dbt, boolean delete) 
                   throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException  {
   // Always handles references.
   modifyDO(dbt, delete, true);
 }

 /**
  * PRIVATE METHOD
  */

 protected void modifyDO(DBTransaction dbt, boolean delete, boolean references)
                   throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException  {
		// Runs the delete or commit check hook before any transaction is touched.
		if(delete) {
			okToDelete();
		} else {
			okToCommit();
		}
       
		boolean ownTransaction = false;
		try {
			// With no transaction given, the DO's own is used, or a new one on the origin database
			// that this method owns, commits and releases. A given transaction must be the DO's
			// own when it has one.
			if(null == dbt) {
			     if (null == get_transaction() ) {
			     	DatabaseManager dbm = DODS.getDatabaseManager();
			     	dbt = dbm.createTransaction(get_OriginDatabase());
                             	dbt.setDatabaseName(get_OriginDatabase());
			     	ownTransaction = true;
			     } else {
                                     dbt = transaction;
                             }
			} else {
                        if (null != get_transaction() 
                           && !get_transaction().equals(dbt)) {
                              throw new DatabaseManagerException("DO doesn't belong this transaction.");
                        }
                        }
			if(null == dbt){
				throw new DatabaseManagerException("DatabaseManager.createTransaction returned null.");
			}
                             
                             if(delete) { 
                                 // The DO is registered in the transaction's list of deleted DOs
                                 // before the delete is issued.
                                 _tr_(dbt).addDeletedDO(this);
                             }
                             else {
                                if(references) {
                                    // handle X reference
                                    UserDO userid_DO = getUserid();
					                // userid must be set and must not point back to this DO. A
					                // dirty UserDO is saved first in the same transaction so its
					                // row is written before this link row. While that happens this
					                // DO is marked clean, and afterwards it is marked changed
					                // again if it was dirty before.
					                if(null == userid_DO || equals(userid_DO)) {
					                            throw(new RefAssertionException("Cannot commit UserLinkDO ( " + this.toString() + " ) because userid is not allowed to be null."));
					                }
					                if(userid_DO.isDirty()) {
                                        boolean wasClean = true;
                                        if(isDirty()){
                                            markClean();
                                            wasClean = false;
                                        }
					                    okToCommitUserid(userid_DO);
					                    if(!getConfigurationAdministration().getTableConfiguration().isReadOnly()) {
					                            userid_DO.save(dbt);
                                                if(! wasClean){
                                                        markNewValue();
                                                }
					                    }
					                }
                                }
							
                                if(references) {
                                    // handle X reference
                                    GroupDO groupid_DO = getGroupid();
					                // Same rules for groupid: required, not this DO, and a dirty
					                // GroupDO is saved first in the same transaction.
					                if(null == groupid_DO || equals(groupid_DO)) {
					                            throw(new RefAssertionException("Cannot commit UserLinkDO ( " + this.toString() + " ) because groupid is not allowed to be null."));
					                }
					                if(groupid_DO.isDirty()) {
                                        boolean wasClean = true;
                                        if(isDirty()){
                                            markClean();
                                            wasClean = false;
                                        }
					                    okToCommitGroupid(groupid_DO);
					                    if(!getConfigurationAdministration().getTableConfiguration().isReadOnly()) {
					                            groupid_DO.save(dbt);
                                                if(! wasClean){
                                                        markNewValue();
                                                }
					                    }
					                }
                                }
                                
                             }
                                                
                             // After the delete is handed to the transaction the DO is marked
                             // deleted. The root of the delete then resets the transaction's list
                             // of deleted DOs.
                             if(delete) {
					dbt.delete(this);
  					setDeleted(true);
                    if(this.isRootDeleteNode) {
                        _tr_(dbt).resetDeletedDOs();
                    }
  					// posible errors are thrown
				} else {
	 			// Written only when loaded, or when AutoSaveCreateVirgin allows writing an
	 			// unloaded one. A stored DO is updated, a new one inserted.
	 			if (isLoaded() || isAutoSaveCreateVirgin()) {
				  if(isPersistent())
					dbt.update(this);
				  else 
		   			dbt.insert(this);
				}
			}
				
			// Only a transaction created in this call is committed here; otherwise committing is
			// left to its owner.
			if(ownTransaction) {
			    dbt.commit();
		        }
                                
		} catch (SQLException sqle) {
			// SQL failures roll back only the owned transaction, and the rollback error, if any,
			// is prepended to the message.
			StringBuffer message = new StringBuffer("Failed to insert/update DO: ");
			message.append(sqle.getMessage());
				if(ownTransaction) {
					try {
					    dbt.rollback();
					} catch (SQLException sqle2) {
						message.insert(0, "\n");
						message.insert(0, sqle2.getMessage());
						message.insert(0, "Rollback failed: ");
					}
				}
			throw new SQLException(message.toString());
		} finally { 
		    if(ownTransaction) {
                        dbt.release();
		    }
		}
 }

 /**
  * Mark instance variables of type value obj like changed or not.
  */
 private void changedFlags_set(boolean value){
        // Sets both column change flags together. The statement builders and syncStructs use it
        // after writing, and cloneUnique after copying.
        this.changedUserid = value;
        this.changedGroupid = value;
  }

}
