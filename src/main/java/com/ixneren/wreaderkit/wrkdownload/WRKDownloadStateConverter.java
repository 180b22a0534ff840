/*
 * Lets xUtils store WRKDownloadState in an INTEGER column and read it back.
 */
package com.ixneren.wreaderkit.wrkdownload;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class WRKDownloadStateConverter implements ColumnConverter<WRKDownloadState> {

    @Override
    public WRKDownloadState getFieldValue(Cursor cursor, int index) {
        // Unknown integers come back as NOTDOWNLOAD through valueOf(int).
        return WRKDownloadState.valueOf(cursor.getInt(index));
    }

    @Override
    public Object fieldValue2DbValue(WRKDownloadState fieldValue) {
        // Would throw on a null state, since value() is called directly.
        return fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
