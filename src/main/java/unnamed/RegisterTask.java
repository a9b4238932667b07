/*
 * Saves user info to record 0 and reads it back. It then sends that info with the OEM id and OS
 * type as a query to the register address. When the record can't be read, it does nothing.
 */
package unnamed;

/**
 * 注册：生成并保存用户信息（ServiceClient.saveUserInfo），再报给 g.player.example/newmkg/register.aspx
 */
final class RegisterTask implements Runnable {

    public final void run() {
        ServiceClient.saveUserInfo(0);
        String info = ServiceClient.readRecord(0);
        if (info == null) {
            return;
        }
        HttpLoader loader = new HttpLoader();
        // The whole URL is lowercased, including the user-info values.
        loader.download(("http://g.player.example/newmkg/register.aspx?" + info + "&o="
                + ServiceClient.getOemId() + "&os=" + ServiceClient.osType).toLowerCase(),
                AppConfig.connectionMode);
        // Freed without the reply being read.
        loader.release();
    }
}
