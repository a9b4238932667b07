package unnamed;

/**
 * 定位广告（GetPosAd.aspx 的应答）
 */
public final class PosAdInfo extends ResponseData {
}
