package unnamed;

/**
 * 定位广告类接口的应答：&lt;errcode val&gt; 和一条广告 &lt;ad text url&gt;（没有时为空串）
 */
public class ResponseData {

    public int errCode;
    /**
     * Empty by default, so a reply without an ad element still gives non-null text and url.
     */
    public String text = "";
    public String url = "";

    public ResponseData() {
    }
}
