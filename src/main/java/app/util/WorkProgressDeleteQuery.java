/*
 * Supplies the SQL for deleting WorkProgress rows, chosen by mode. Mode 0 deletes the rows
 * matching one bound work_spec_id, and any other mode deletes every row.
 */
package app.util;

import androidx.appcompat.view.menu.d_2;

import app.base.AppDatabase;

public final class WorkProgressDeleteQuery extends d_2 {
    public final int mode;
    public final BondHelper database;

    public WorkProgressDeleteQuery(BondHelper bondHelper, AppDatabase appDatabase, int i) {
        super(appDatabase);
        this.mode = i;
        this.database = bondHelper;
    }

    @Override
    public final String e() {
        switch (this.mode) {
            case 0:
                return "DELETE from WorkProgress where work_spec_id=?";
            default:
                return "DELETE FROM WorkProgress";
        }
    }
}
