/*
 * Schema migration from version 12 to 13 that fills NULLs in two workspec columns; INSTANCE is the
 * only object, since the constructor is private.
 */
package unnamed;

public final class WorkSpecMigration12To13 extends SchemaMigration {
   public static final WorkSpecMigration12To13 INSTANCE = new WorkSpecMigration12To13();

   private WorkSpecMigration12To13() {
      super(12, 13);
   }

   @Override
   public void migrate(SqlDatabase db) {
      // NULL network types become 0 and NULL content_uri_triggers become x'', a zero-length blob,
      // so no row keeps NULL in either column.
      db.execSql("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ");
      db.execSql("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL");
   }
}
