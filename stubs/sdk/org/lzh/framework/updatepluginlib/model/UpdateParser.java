// Small working replacement for the UpdatePlugin library (not served here): turns the update
// server's answer into an Update, or null when there is none.
package org.lzh.framework.updatepluginlib.model;

public interface UpdateParser {
    Update parse(String httpResponse);
}
