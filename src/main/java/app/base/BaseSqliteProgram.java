package app.base;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Abstract base that adds nothing to SupportSQLiteProgram. Subclasses supply all behaviour.
 */
public abstract class BaseSqliteProgram implements SupportSQLiteProgram {
}
