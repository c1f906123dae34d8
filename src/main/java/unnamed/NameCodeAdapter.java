package unnamed;

public class NameCodeAdapter {
}
