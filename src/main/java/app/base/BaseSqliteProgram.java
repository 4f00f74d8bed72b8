package app.base;

import sqlite.SqliteComponent;

/**
 * Abstract base that adds nothing to SqliteComponent. Subclasses supply all behaviour.
 */
public abstract class BaseSqliteProgram implements SqliteComponent {
}
