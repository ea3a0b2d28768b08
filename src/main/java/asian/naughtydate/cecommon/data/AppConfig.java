package asian.naughtydate.cecommon.data;

/**
 * The client configuration the server sends (ClientConfig/AppConfig).
 */
public class AppConfig {

    public EmojiConfig EmojiConfig;
    public boolean ShowAllMessage;
}
