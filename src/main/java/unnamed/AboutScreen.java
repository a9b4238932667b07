package unnamed;

/**
 * 关于页：只有 AppConfig.aboutScreen 声明此类型。
 */
public final class AboutScreen {
}
