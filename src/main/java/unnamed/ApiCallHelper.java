package unnamed;

public class ApiCallHelper {
}
