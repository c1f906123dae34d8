package unnamed;

public class AppDatabaseHelper {
}
