/*
 * Holds one server's settings: a name, a title, the home, game, update and register addresses, and
 * an optional register auth value. Package-private setters fill it, then lock checks every field
 * except the auth value, and from then on the game, update and register setters throw Error. The
 * static writeFixed and readFixed store a number as an int whole part plus a short of
 * ten-thousandths.
 */
package com.zalvedex.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.MathUtil;

public class ServerConfig {
    private boolean locked = false;
    private String configName  = null;
    private String title       = null;
    private String homeUrl     = null;

    private String gameUrl     = null;
    private String updateUrl   = null;
    private String registerUrl = null;
    private String registerAuth= null;

    ServerConfig(String name) {
        configName = name;
    }

    final void lock() {
        if (configName == null) throw new Error();
        if (title == null) throw new Error();
        if (homeUrl == null) throw new Error();
        if (gameUrl == null) throw new Error();
        if (updateUrl == null) throw new Error();
        if (registerUrl == null) throw new Error();
        locked = true;
    }

    final void setTitle(String title) {
        this.title = title;
    }

    final void setHomeUrl(String url) {
        homeUrl = url;
    }

    final void setGameUrl(String url) {
        if (locked) throw new Error("ServerConfig: write locked");
        gameUrl = url;
    }

    final void setUpdateUrl(String url) {
        if (locked) throw new Error("ServerConfig: write locked");
        updateUrl = url;
    }

    final void setRegister(String url, String auth) {
        if (locked) throw new Error("ServerConfig: write locked");
        registerUrl = url;
        registerAuth = auth;
    }

    //--- getter
    public final String getGameUrl() {
        return gameUrl;
    }

    public final String getUpdateUrl() {
        return updateUrl;
    }

    public final String getRegisterUrl() {
        return registerUrl;
    }

    public final String getRegisterAuth() {
        return registerAuth;
    }

    public final boolean hasRegisterAuth() {
        return registerAuth != null;
    }

    public final String getConfigName() {
        return configName;
    }

    /**
     * Reports only whether an auth value exists, never the value itself.
     */
    public final String describe() {
        StringBuffer sb = new StringBuffer(512);

        sb.append("game url:\n");
        sb.append(gameUrl);

        sb.append("\nupdate url:\n");
        sb.append(updateUrl);

        sb.append("\nregister url:\n");
        sb.append(registerUrl);

        sb.append("\nregister auth:\n");
        sb.append(hasRegisterAuth() ? "enabled" : "disabled");

        return sb.toString();
    }

    /**
     * Leaves configName null, and no setter assigns it, so lock throws for an instance made this
     * way.
     */
    public ServerConfig() {
    }

    public static void writeFixed(DataOutputStream out, double value) throws IOException {
        double barFactor = value * 10000;
        // Scales to ten-thousandths and rounds using MathUtil.signum of the product; values whose
        // scaled size exceeds the int range saturate in the cast.
        int barScaled = (int)(barFactor + MathUtil.signum(barFactor) * 0.5); // round
        // A scaled 31416 writes 3 and 1416, and a scaled -25000 writes -2 and -5000, because Java
        // division and remainder truncate toward zero; readFixed sums them back to 3.1416 and
        // -2.5.
        out.writeInt(barScaled / 10000);
        out.writeShort(barScaled % 10000);
    }

    public static double readFixed(DataInputStream in) throws IOException {
        return in.readInt() + in.readShort() / 10000.0;
    }
}
