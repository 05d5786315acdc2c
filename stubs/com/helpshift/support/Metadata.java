// Stand-in for Helpshift's Metadata: custom fields attached to a conversation.
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    final Map<String, Object> fields;

    public Metadata(Map<String, Object> fields, String[] issueTags) {
        this.fields = fields;
    }
}
