package my.com.elbelio.Contents;

import java.io.Serializable;

import my.com.elbelio.Helper.JsonParser;

/**
 * Base class for content items parsed from JSON.
 */
public abstract class Content extends JsonParser implements Serializable {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    Content() {}
}
