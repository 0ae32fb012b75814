// Stand-in for the Paper 1.21 API: only the members that MyLands, bStats and the stand-in server call.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    protected YamlConfigurationOptions(YamlConfiguration configuration) {
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        this.header = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
