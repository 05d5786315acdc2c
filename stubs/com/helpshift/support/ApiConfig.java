// Stand-in for Helpshift's ApiConfig: the options of a conversation screen. Only the metadata is
// kept; the screen switches have nothing to switch here.
package com.helpshift.support;

public class ApiConfig {
    final Metadata metadata;

    private ApiConfig(Metadata metadata) {
        this.metadata = metadata;
    }

    public static class Builder {
        private Metadata metadata;

        public Builder setGotoConversationAfterContactUs(boolean value) {
            return this;
        }

        public Builder setRequireEmail(boolean value) {
            return this;
        }

        public Builder setHideNameAndEmail(boolean value) {
            return this;
        }

        public Builder setEnableFullPrivacy(boolean value) {
            return this;
        }

        public Builder setShowSearchOnNewConversation(boolean value) {
            return this;
        }

        public Builder setShowConversationResolutionQuestion(boolean value) {
            return this;
        }

        public Builder setCustomMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(metadata);
        }
    }
}
