package unnamed;

/**
 * 关于页：只有 AppConfig.aboutScreen 声明此类型；它唯一的调用 update(false) 即
 * AppConfig.searchScreen.checkForUpdate(false)（PlaylistPlayer 已改为直接调用）。
 */
public final class AboutScreen {
}
