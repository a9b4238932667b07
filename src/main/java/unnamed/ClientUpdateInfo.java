/*
 * Plain holder that ClientUpdateParser fills field by field from update.aspx attributes; the
 * getters return the raw strings, and only getType converts its value.
 */
package unnamed;

/**
 * update.aspx 的应答：errcode 的说明、update 的类型和地址、分配的用户 id、图片和歌词服务器
 */
public final class ClientUpdateInfo {

    String message;
    String type;
    String link;
    String idUser;
    String imageHost;
    String krcHost;

    /** update 的 val：0 可选更新，1 已是最新，2 强制更新；没有或不是数字为 -1 */
    public final int getType() {
        // Any parse failure, including a null type when the update tag was missing, falls into the
        // catch and gives -1.
        try {
            return Integer.parseInt(type);
        } catch (Exception e) {
            return -1;
        }
    }

    public final String getLink() {
        return link;
    }

    public final String getMessage() {
        return message;
    }

    public final String getIdUser() {
        return idUser;
    }

    public final String getImageHost() {
        return imageHost;
    }

    public final String getKrcHost() {
        return krcHost;
    }
}
