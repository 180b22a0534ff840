/*
 * A lazily created singleton around one xUtils DbManager for "wrdb.db" in the data root directory,
 * at schema version 3. It wraps save, delete, update and find for WRKBook, WRKBookProgress and
 * SearchKeyModel rows. Each wrapper catches DbException, prints it, and returns null or nothing,
 * so a failed query looks the same to callers as a missing row. Book reads set state to FINISHED
 * on any book whose progress is 100; this changes only the returned objects, not the database.
 */
package com.ixneren.wreaderkit.wrkdb;

import android.content.Context;

import com.ixneren.wreaderkit.wrkdownload.WRKDownloadState;
import com.ixneren.wreaderkit.wrkdownload.WRKDownloadStateConverter;
import com.ixneren.wreaderkit.wrkutils.WRKFileUtil;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.x;

public class WRKDBManager {

    private WRKDBManager() {
    }

    /**
     * Static state, set once by the first getInstance call and shared by every caller afterwards.
     */
    private static WRKDBManager instance;
    private static DbManager db;
    private static DbManager.DaoConfig daoConfig = null;


    /**
     * Raising this above the version stored on the device makes onUpgrade rebuild the WRKBook
     * table.
     */
    private static int dbVersion = 3;

    /**
     * The first call registers the converter, builds the config and opens the database. Later
     * calls return the same instance and do not use context.
     */
    public static WRKDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new WRKDBManager();
            // Registered before the database opens so that WRKDownloadState values can be stored
            // in and read from columns.
            ColumnConverterFactory.registerColumnConverter(WRKDownloadState.class, new WRKDownloadStateConverter());
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("wrdb.db")
                    .setDbDir(new File(WRKFileUtil.getDataRootPath()))
                    .setDbVersion(dbVersion)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // Runs on every open and turns on SQLite write-ahead logging, which
                            // lets reads proceed while a write is in progress.
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                           if(newVersion>oldVersion){
                               try {

                                   // Reads all books, marks those at progress 100 as FINISHED,
                                   // drops the table, then saves the books again. This recreates
                                   // the table from the current WRKBook mapping with the rows
                                   // carried over. If the table is empty or findAll returns null,
                                   // nothing is dropped.
                                   List<WRKBook> tableList = db.findAll(WRKBook.class);
                                   if(tableList!=null&&tableList.size()>0){
                                   for (WRKBook book:tableList
                                        ) {
                                       if(book!=null&&book.getProgress()==100){
                                           book.setState(WRKDownloadState.FINISHED);
                                       }
                                   }
                                   db.dropTable(WRKBook.class);
                                       for (WRKBook book:tableList
                                       ) {
                                           if(book!=null){
                                           db.save(book);}
                                       }
                                   }

                               } catch (DbException e) {
                                   // Any DbException ends the upgrade steps at that point and is
                                   // only printed. If it is thrown after the drop, books not yet
                                   // re-saved are not written back.
                                   e.printStackTrace();
                               }
                           }
                        }
                    });
            // Opens or creates the database with this config. The upgrade listener fires here when
            // the stored version is lower than dbVersion.
            db = x.getDb(daoConfig);
        }

        return instance;

    }

    public DbManager getDb() {
        return db;
    }

    /*
    * 添加书籍
    * */
    public void addBook(WRKBook book) {
        try {
            db.save(book);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*
    * 删除书籍
    * */
    public void delBook(WRKBook book) {
        try {
            db.delete(book);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes books one at a time. A failed delete is printed and the loop moves on to the next
     * book.
     */
    public void deleteAllBook() {
        List<WRKBook> wrkBookList = findAllBooks();
        if (wrkBookList != null) {
            for (int i = wrkBookList.size() - 1; i >= 0; i--) {
                WRKBook wrkBook = wrkBookList.get(i);
                if (wrkBook != null)
                    delBook(wrkBook);
            }
        }
    }

    /*
    * 修改书籍
    * */
    public void modifyBook(WRKBook book) {
        try {
            db.update(book);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*
    * 查找全部书籍
    * */
    public List<WRKBook> findAllBooks() {
        List<WRKBook> books = null;
        try {
            books = db.findAll(WRKBook.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // For example, a book with progress 100 is returned with state FINISHED whatever its
        // stored state is.
        if (books != null) {
            for (int i = 0; i < books.size(); i++) {
                WRKBook item = books.get(i);
                if (item != null && item.getProgress() == 100) {
                    item.setState(WRKDownloadState.FINISHED);
                }
            }
        }
        return books;
    }

    /*
    * 按条件查找书籍
    * */
    public WRKBook findBookBy(String id) {
        WRKBook book = null;
        try {
            // Returns null when no row has this id. The progress-100 adjustment is the same as in
            // findAllBooks.
            book = db.findById(WRKBook.class, id);
            if (book != null && book.getProgress() == 100) {
                book.setState(WRKDownloadState.FINISHED);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        return book;
    }

    /*
    * 添加书籍进度
    * */
    public void addBookProgress(WRKBookProgress progress) {
        try {
            db.save(progress);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*
    * 删除书籍进度
    * */
    public void delBookProgress(WRKBookProgress progress) {
        try {
            db.delete(progress);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*
    * 修改书籍进度
    * */
    public void modifyBookProgress(WRKBookProgress progress) {
        try {
            db.update(progress);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*
    * 按条件查找书籍进度
    * */
    public WRKBookProgress findBookProgressById(String bookid) {
        WRKBookProgress progress = null;
        try {
            progress = db.findById(WRKBookProgress.class, bookid);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return progress;
    }

    /*
    * 保存或修改书籍进度
    * */
    public void saveOrModifyBookProgress(WRKBookProgress progress) {
        // Makes two calls: a lookup by bookid, then an insert or update. A failed lookup returns
        // null, so an insert is attempted.
        if (findBookProgressById(progress.getBookid()) == null) {
            addBookProgress(progress);
        } else {
            modifyBookProgress(progress);
        }
    }

    /*
    * 添加或更新 SearchKeyModel
    * */
    public void addOrUpdateHistorySearch(SearchKeyModel model) {
        if (model == null) {
            return;
        }
        try {
            SearchKeyModel search = findHistorySearchById(model.getKeyword());
            // The timestamp is set before both branches, so new and repeated keywords alike get
            // the current time, and the newest-first ordering in compareTo reflects the latest
            // search.
            model.setSearch_time(System.currentTimeMillis());
            if (search == null) {

                db.save(model);
            } else {
                // Writes this model over the stored row with the same keyword, which also replaces
                // its org code and attribute.
                db.update(model);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*
    * 按条件查找 SearchKeyModel
    * */
    public SearchKeyModel findHistorySearchById(String keyword) {

        SearchKeyModel search = null;
        try {
            search = db.findById(SearchKeyModel.class, keyword);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return search;
    }

    /*
    * 删除历史搜索记录
    * */
    public void delBookHistorySearch(SearchKeyModel model) {
        try {
            db.delete(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /*查找全部历史记录*/
    public List<SearchKeyModel> getAllHistorySearch() {
        List<SearchKeyModel> modelList = null;
        try {
            // Not sorted here. Callers can sort the list with SearchKeyModel.compareTo to get
            // newest first. A failure returns null.
            modelList = db.findAll(SearchKeyModel.class);

        } catch (DbException e) {
            e.printStackTrace();
        }

        return modelList;

    }

    /**
     * Deletes entries one at a time. A failed delete is printed and the loop moves on to the next
     * entry.
     */
    public void deleteAllHistorySearch() {
        List<SearchKeyModel> modelList = getAllHistorySearch();
        if (modelList != null) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                SearchKeyModel model = modelList.get(i);
                if (model != null)
                    delBookHistorySearch(model);
            }
        }
    }

}
