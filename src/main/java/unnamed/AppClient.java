package unnamed;

/**
 * 客户端接口（即 ServiceClient）
 */
public class AppClient extends ServiceClient {
}
