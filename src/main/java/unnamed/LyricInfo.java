package unnamed;

/**
 * DTO holding fields parsed from lyric XML responses.
 */
public final class LyricInfo {

    /**
     * Values are kept exactly as the XML gave them, and numbers are parsed only in the getters.
     */
    private String code;
    private String message;
    private String idUser;
    private String type;
    private String link;
    private String url;

    /**
     * Resets every field to null so the instance can be reused for subsequent responses.
     */
    public final void clear() {
        this.code = null;
        this.message = null;
        this.idUser = null;
        this.type = null;
        this.link = null;
        this.url = null;
    }

    /**
     * Sets the textual status code returned by the lyrics service.
     *
     * @param code The status code value
     */
    public final void setCode(String code) {
        this.code = code;
    }

    /**
     * Sets the human-readable description accompanying the status code.
     *
     * @param message The descriptive message
     */
    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the download URL for the discovered lyric file.
     *
     * @param url Lyric URL
     */
    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the numeric type of the update notice returned by the service.
     *
     * @param type Stringified integer representing the update type
     */
    public final void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the URL returned with an update notice.
     *
     * @param link Content returned by the service
     */
    public final void setLink(String link) {
        this.link = link;
    }

    /**
     * Stores the user identifier returned by the service.
     *
     * @param idUser User identifier
     */
    public final void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    /**
     * Parses and returns the integer status code, defaulting to 0 on failure.
     *
     * @return The numeric status code
     */
    public final int getCode() {
        // A null, empty or non-numeric code gives 0. For example, "abc" and " 5" both give 0,
        // because parseInt does not trim spaces.
        if (code != null && !code.equals("")) {
            try {
                return Integer.parseInt(code);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Convenience accessor for the descriptive status message.
     *
     * @return Human-readable message string
     */
    public final String getMessage() {
        return message;
    }

    /**
     * Provides the URL that should be queried to retrieve the actual lyric file.
     *
     * @return Download URL
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Parses and returns the numeric update type, defaulting to 0 when unknown.
     *
     * @return Integer describing the update type
     */
    public final int getType() {
        // An unknown type gives 0, which matches neither notice type the download task handles.
        if (type != null && !type.equals("")) {
            try {
                return Integer.parseInt(type);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Provides the URL returned with an update notice.
     *
     * @return Optional content string
     */
    public final String getLink() {
        return link;
    }

    /**
     * Returns the user identifier returned by the service.
     *
     * @return User identifier string
     */
    public final String getIdUser(){
        return idUser;
    }

}
