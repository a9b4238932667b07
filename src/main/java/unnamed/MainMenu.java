package unnamed;

/**
 * Type of the AppConfig field of the same role; declared only, nothing reads or writes it.
 */
public final class MainMenu {
}
