/*
 * Builds a two-pane screen for the online friends feature: on the left, a list of spar invites,
 * friend requests, friends, sent requests and blocked players; on the right, the chat and spar
 * controls for the selected friend. Widgets are rebuilt through init whenever Online.version
 * differs from the version recorded in seen. Everything else is drawn afresh each frame in
 * extractRenderState, which also records clickable areas in hits; mouseClicked tests those areas
 * before passing the click on to the widgets. Typed text, the status line and the selected friend
 * live in fields so they outlast each rebuild. Network actions go through Online and OnlineGame,
 * whose callbacks set addStatus and then rebuild, or reset seen so the next tick rebuilds.
 */
package zenlero;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import zenlero.arena.Arena;
import zenlero.arena.Spar;
import zenlero.online.Online;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The ZenleRo online screen: your friends on the left (with their current activity), the
 * conversation with the selected one on the right. Everything here goes through {@link Online}.
 */
public final class FriendsScreen extends Screen {
    /**
     * Opaque ARGB colors shared by row text, chip outlines and the status lines.
     */
    private static final int AQUA = 0xFF55FFFF, GREEN = 0xFF55FF55, RED = 0xFFFF5555,
            GRAY = 0xFFAAAAAA, WHITE = 0xFFFFFFFF, YELLOW = 0xFFFFFF55, DIM = 0xFF777777;

    /**
     * The screen that onClose shows again.
     */
    private final Screen parent;

    /**
     * Friend UUID whose chat is open. Being static, it outlasts new instances of this screen as
     * well as rebuilds. It is cleared when that friend is removed or blocked from here.
     */
    private static String selected; // last-opened friend, survives screen rebuilds

    /**
     * Both fields are null while the intro layout shows, and say is also null with no friend
     * selected, so every use checks for null first.
     */
    private EditBox add, say;
    /**
     * Field contents kept outside the EditBoxes and updated by their responders, so the typed text
     * is put back when init makes new boxes.
     */
    private String addText = "", sayText = "";
    /**
     * addStatus is the latest result message; shownStatus and statusAt record when it last
     * changed, so it shows for 8 seconds. Setting the same text again does not restart that timer,
     * because shownStatus already equals it.
     */
    private String addStatus = "", shownStatus = "";
    private long statusAt;
    /**
     * seen holds the Online.version the widgets were built for; setting it to -1 makes tick
     * rebuild unless the version itself is -1. scroll counts list rows scrolled past the top.
     */
    private int seen = -1, scroll;

    /**
     * Layout computed in init and reused by the drawing code on every frame.
     */
    private int left, listW, listTop, listBottom, right, rightW;

    public FriendsScreen(Screen parent) {
        super(Component.literal("ZenleRo online"));
        this.parent = parent;
    }

    /**
     * Rebuilds every widget for the current online state and runs each time the widgets are
     * rebuilt, so anything it must keep has to come from fields, not from the old widgets.
     */
    @Override
    protected void init() {
        // Recording the version before building means a change that arrives during the build is
        // still caught by the next tick.
        seen = Online.version;
        // Cleared so that tick and keyPressed cannot reach boxes from a previous build when this
        // build takes the intro path.
        add = null;
        say = null;
        Config c = Config.INSTANCE;
        left = 10;
        // The list width is two fifths of the space left after the margins, held between 130 and
        // 190. Width 400 gives 370 * 2 / 5 = 148, width 600 gives 228 capped to 190, and width 300
        // gives 108 raised to 130.
        listW = Math.max(130, Math.min(190, (width - 30) * 2 / 5));
        right = left + listW + 10;
        // The chat pane takes the rest: at width 400, right is 168 and rightW is 222.
        rightW = width - right - 10;
        listTop = 64;
        // The list stops 34 px above the bottom, leaving room for the bottom button row at height
        // - 26.
        listBottom = height - 34;

        // extractRenderState tests the same condition to choose the intro drawing, so the widgets
        // and the drawing stay in step.
        if (!c.online || (Online.state() == Online.State.FAILED && !Online.available())) {
            // Not signed in: the intro and the switch live in the render.
            int bw = Math.min(200, width - 20);
            // The switch is offered only when a service can be reached; otherwise Done is the only
            // button.
            if (Online.available()) {
                addRenderableWidget(Button.builder(Component.literal("Turn on ZenleRo online"), b -> {
                    Config.INSTANCE.online = true;
                    Config.save();
                    // The rebuild reruns init, which now takes the signed-in layout.
                    rebuildWidgets();
                }).bounds(width / 2 - bw / 2, height - 60, bw, 20).build());
            }
            addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                    .bounds(width / 2 - bw / 2, height - 34, bw, 20).build());
            return;
        }

        // Add-a-friend row.
        add = new EditBox(font, left, 32, listW - 44, 18, Component.literal("Add a friend"));
        // Sixteen characters is the longest Minecraft player name.
        add.setMaxLength(16);
        add.setHint(Component.literal("Add a friend by name"));
        add.setValue(addText);
        // Keeps addText in step with every keystroke, so a rebuild in the middle of typing loses
        // nothing.
        add.setResponder(s -> addText = s);
        addRenderableWidget(add);
        addRenderableWidget(Button.builder(Component.literal("Add"), b -> addFriend())
                .bounds(left + listW - 40, 31, 40, 20).build());

        // The conversation: the last-opened friend, or else the last spar partner if they're a friend.
        String[] lastSpar = Spar.last();
        // Falls back to the last spar partner only when nothing is selected and that partner's
        // UUID is still among the friends; the choice then stays in selected.
        if (selected == null && lastSpar != null && Online.friends.containsKey(lastSpar[0])) selected = lastSpar[0];
        // sel is null when the stored UUID is no longer a friend; in that case no per-friend
        // controls are made.
        Online.Friend sel = selected == null ? null : Online.friends.get(selected);
        // Mark this friend's chat as open. Set every rebuild, since switching to another friend
        // reaches in here without closing this screen.
        Online.openChat = sel == null ? null : sel.uuid;
        if (sel != null) {
            // Opening the chat drops that friend's unread count, so the list badge goes away.
            Online.unread.remove(sel.uuid);
            // A setting of 0 means no round limit. Two labels are prepared: a long one for when it
            // fits and a short one for narrow panes.
            int maxFirst = Config.INSTANCE.sparFirstTo;
            String maxLongf = maxFirst == 0 ? "No limit" : "First to " + maxFirst;
            String maxShort = maxFirst == 0 ? "No limit" : "To " + maxFirst;
            int maxW = font.width(maxLongf) + 10;
            // Spar, Remove and Block share an equal width q = (rightW - 17 - maxW) / 4. If q is
            // too narrow for "Remove" plus 8 px, the rounds button shrinks to its short label to
            // give them room.
            if ((rightW - 17 - maxW) / 4 < font.width("Remove") + 8) maxW = font.width(maxShort) + 10;
            // The label follows whichever width was kept, so the button's text and bounds always
            // match.
            String maxLabel = maxW == font.width(maxLongf) + 10 ? maxLongf : maxShort;
            // Row layout from left to right: Spar (q wide), 2 px, rounds, 5 px, Remove, 5 px,
            // Block, 5 px, Report. With rightW 222 and maxW 60, q is 36, Remove starts at right +
            // 103 and Report at right + 185.
            int maxX = right + (rightW - 17 - maxW) / 4 + 2, maxRemX = maxX + maxW + 5;
            Online.Invite sparIn = Online.inviteFrom(sel.uuid);
            // Rematch is offered only to the partner of the most recent spar, and only when the
            // word fits the button; otherwise the label reads Spar.
            boolean rematch = lastSpar != null && lastSpar[0].equals(sel.uuid) && font.width("Rematch") + 8 <= (rightW - 17 - maxW) / 4;
            // The click goes to spar, which answers an open invite from this friend instead of
            // sending a new one.
            Button sparB = Button.builder(Component.literal(sparIn != null ? "Accept" : rematch ? "Rematch" : "Spar"), b -> spar(sel)).bounds(right, 46, (rightW - 17 - maxW) / 4, 20).build();
            addRenderableWidget(sparB);
            // A non-null reason disables the button and becomes its tooltip, so the player sees
            // why.
            String why = sparBlock(sel);
            sparB.active = why == null;
            // The tooltip covers three cases. It gives the block reason; or the details of their
            // invite, including its round limit when firstTo is not negative; or what sending an
            // invite does. That last case adds a sentence about opening a world only when no level
            // is loaded.
            sparB.setTooltip(Tooltip.create(Component.literal(why != null ? why
                    : sparIn != null ? "Accept " + sel.name + "'s spar invite"
                            + (sparIn.firstTo >= 0 ? " (" + Online.firstToWords(sparIn.firstTo) + ")" : "") + "."
                    : "Invite " + sel.name + " to a 1v1 in the arena, " + Online.firstToWords(maxFirst) + ": your game hosts"
                            + " the fight, with your kit for both. They have 2 minutes to accept."
                            + (minecraft.level == null ? " From the menus, ZenleRo opens its own empty world for it and"
                                    + " returns to the title screen after." : "")
                            + (Online.allowDirect ? " Direct if they allow it too (lowest ping; you see each other's IP),"
                                    + " otherwise the relay."
                                    : " Through the ZenleRo relay, so neither of you sees the other's IP."))));

            // Rounds to the win for the spars you invite to; the invite carries it.
            Button maxB = addRenderableWidget(Button.builder(Component.literal(maxLabel), b -> {
                // Each click steps to the next option and rebuilds, so the label and tooltip both
                // show the new value.
                Config.INSTANCE.sparFirstTo = nextFirstTo(Config.INSTANCE.sparFirstTo);
                Config.save();
                rebuildWidgets();
            }).bounds(maxX, 46, maxW, 20).build());
            // With no limit, the tooltip names the arena key binding used for leaving; a limit of
            // one uses the singular "round".
            maxB.setTooltip(Tooltip.create(Component.literal((maxFirst == 0
                    ? "No round limit: you keep playing rounds until one of you leaves ("
                            + Keys.name(Keys.arena) + " twice)." : "First to " + maxFirst + ": the match ends when one"
                                    + " of you wins " + maxFirst + (maxFirst == 1 ? " round." : " rounds."))
                    + " Click to change (1, 2, 3, 5, 7, 10, no limit). It applies to the spars you invite to, and"
                    + " your friend sees it in the invite.")));

            // Remove and Block both clear selected, so the chat pane falls back to its hint once
            // the friend is gone.
            addRenderableWidget(Button.builder(Component.literal("Remove"),
                    b -> confirm("Remove " + sel.name + " from your friends?", () -> { Online.remove(sel.uuid); selected = null; }))
                    .bounds(maxRemX, 46, (rightW - 17 - maxW) / 4, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Block"), b -> confirm("Block " + sel.name
                    + "? They're removed from your friends, can't message you or ask again, and aren't told.",
                    () -> { Online.block(sel.uuid, sel.name); selected = null; }))
                    .bounds(maxRemX + (rightW - 17 - maxW) / 4 + 5, 46, (rightW - 17 - maxW) / 4, 20).build());
            // Report: takes the rest of the row.
            int reportY = 46, reportX = maxRemX + 2 * ((rightW - 17 - maxW) / 4 + 5);
            // Report takes whatever width is left, which is q plus the 0 to 3 px lost when
            // dividing by 4. In the example above, 222 - 185 = 37.
            int reportW = rightW - (reportX - right);
            addRenderableWidget(Button.builder(Component.literal("Report"), b -> confirm("Report "
                    + sel.name
                    + "? Your last messages with them are sent with the report for a moderator to read.",
                    () -> Online.report(sel.uuid, "reported from the friends screen", res -> {
                        // The reply's t field marks an error, whose msg is shown. Resetting seen
                        // makes the next tick rebuild, so the new status appears.
                        addStatus = "error".equals(res.get("t").getAsString()) ? res.get("msg").getAsString()
                                : "Report sent. Thank you.";
                        seen = -1;
                    }))).bounds(reportX, reportY, reportW, 20).build());

            // The message field sits on the chat pane's bottom row, 18 px above listBottom,
            // keeping 50 px for Send.
            say = new EditBox(font, right, listBottom - 18, rightW - 50, 18, Component.literal("Message"));
            say.setMaxLength(256);
            say.setHint(Component.literal(
                    Online.allowChat ? "Message " + sel.name : "Chat is off (bottom row)"));
            say.setValue(sayText);
            say.setResponder(s -> sayText = s);
            // With chat turned off, the field and Send stay visible but disabled, and the hint
            // says where to turn chat back on.
            say.active = Online.allowChat;
            addRenderableWidget(say);
            Button sendB = addRenderableWidget(Button.builder(Component.literal("Send"), b -> send(sel))
                    .bounds(right + rightW - 46, listBottom - 19, 46, 20).build());
            sendB.active = Online.allowChat;
            // Focus goes to the message field so the player can type straight after picking a
            // friend.
            setInitialFocus(say);
        }

        // Bottom row: the privacy toggles, the leave-online switch and the delete-data button.
        int y = height - 26, n = 6, gap = 4, bw = (width - 20 - gap * (n - 1)) / n, x = left;
        // Each service toggle passes only its own value to Online.settings and null in the other
        // two positions.
        x = toggle(x, y, bw, "Server", Online.shareServer,
                on -> Online.settings(on, null, null),
                "Friends see which server you're on (and can join you). Off: they only see that you're on a"
                        + " server. Your LAN or a server on your own PC is never shared.");
        x += gap;
        x = toggle(x, y, bw, "Direct", Online.allowDirect,
                on -> Online.settings(null, on, null),
                "Spars connect your PCs directly when both of you turn this on: the lowest ping, but you each"
                        + " see the other's IP address. Off: through the ZenleRo relay, encrypted, and neither sees"
                        + " the other's IP.");
        x += gap;
        x = toggle(x, y, bw, "Chat", Online.allowChat,
                on -> Online.settings(null, null, on),
                "Messages from your friends. Off: nobody can message you, and you can't send.");
        x += gap;
        // Alerts is a local setting: it is saved to the config and shown at once by rebuilding.
        x = toggle(x, y, bw, "Alerts", c.onlineAlerts,
                on -> { Config.INSTANCE.onlineAlerts = on; Config.save(); rebuildWidgets(); },
                "A line in chat (a toast in the menus) when a friend comes online.");
        x += gap;
        // The choice is saved before stopping. The rebuild then shows the intro layout, because
        // online is now false.
        Button offB = Button.builder(Component.literal("Turn off"), b -> {
            Config.INSTANCE.online = false;
            Config.save();
            Online.stop();
            rebuildWidgets();
        }).bounds(x, y, bw, 20).build();
        offB.setTooltip(Tooltip.create(Component.literal(
                "Disconnect and stay offline: friends see you as offline. Your friends list stays for next time.")));
        addRenderableWidget(offB);
        x += bw + gap;
        Button wipeB = Button.builder(Component.literal("Delete data"), b -> confirm("Delete everything ZenleRo"
                        + " online keeps about you (friends, requests, messages, settings)? This can't be undone.",
                        () -> Online.deleteAccount(err -> {
                            if (err == null) { Config.INSTANCE.online = false; Config.save(); }
                            addStatus = err == null ? "Deleted. ZenleRo online is off." : "Couldn't delete: " + err;
                            rebuildWidgets();
                        })))
                .bounds(x, y, bw, 20).build();
        wipeB.setTooltip(Tooltip.create(Component.literal(
                "Deletes your ZenleRo online account data on the service and turns it off.")));
        // Deleting needs a live connection, so the button is disabled otherwise.
        wipeB.active = Online.connected();
        addRenderableWidget(wipeB);
    }

    /** A toggle button at (x,y) showing its state, with {@code tip} describing it. */
    private int toggle(int x, int y, int bw, String name, boolean on, Consumer<Boolean> set, String tip) {
        String label = name + ": " + (on ? "On" : "Off");
        if (font.width(label) + 8 > bw) label = name; // keep it one row on narrow windows
        // The handler captures on as it was when the widgets were built and sends its opposite.
        Button b = addRenderableWidget(Button.builder(Component.literal(label), bb -> set.accept(!on))
                .bounds(x, y, bw, 20).build());
        b.setTooltip(Tooltip.create(Component.literal((on ? "On. " : "Off. ") + tip)));
        // Settings act only while connected (the alerts toggle is a local config switch and
        // works either way).
        b.active = Online.connected() || name.equals("Alerts");
        // Returns the button's right edge; the caller adds the gap there to place the next button.
        return x + bw;
    }

    /** Ask before something irreversible. */
    private void confirm(String message, Runnable onYes) {
        // The confirm screen replaces this one and either answer comes back here. onYes runs
        // before the switch back, so its effects are in place when this screen shows again.
        minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            if (yes) onYes.run();
            minecraft.gui.setScreen(this);
        }, Component.literal("ZenleRo online"), Component.literal(message)));
    }

    private void addFriend() {
        // Input that is blank after trimming sends nothing.
        String name = addText.trim();
        if (name.isEmpty()) return;
        // This stays shown until the reply replaces it.
        addStatus = "Asking...";
        Online.addFriend(name, res -> {
            // An error reply shows its msg. A reply with a friends field means you are friends at
            // once; otherwise a request went out, under the name the reply gives.
            addStatus = "error".equals(res.get("t").getAsString()) ? res.get("msg").getAsString()
                    : res.has("friends") ? "You're now friends." : "Request sent to " + res.get("name").getAsString() + ".";
            // After an error the typed name is kept so it can be corrected.
            if (!"error".equals(res.get("t").getAsString())) addText = "";
            rebuildWidgets();
        });
    }

    private void send(Online.Friend f) {
        String t = sayText.trim();
        if (t.isEmpty()) return;
        // The field is emptied and rebuilt before the reply arrives, so a second Enter finds
        // nothing to send.
        sayText = "";
        Online.chat(f.uuid, t, res -> {
            if ("error".equals(res.get("t").getAsString())) {
                addStatus = res.get("msg").getAsString();
                sayText = t; // an error keeps the text
            }
            // Rebuilding again after the reply shows any restored text and the error message.
            rebuildWidgets();
        });
        rebuildWidgets();
    }

    /** Cycles through {@link Config#FIRST_TO}: the next length after {@code cur}. */
    private static int nextFirstTo(int cur) {
        // Finds cur among the options and returns the next one, wrapping from the last back to the
        // first. A value not in the list restarts at 3.
        int[] opts = Config.FIRST_TO;
        for (int i = 0; i < opts.length; i++) if (opts[i] == cur) return opts[(i + 1) % opts.length];
        return 3;
    }

    private void spar(Online.Friend f) {
        // Checked again at click time rather than trusting the button label, since invites can
        // arrive or expire between rebuilds.
        Online.Invite in = Online.inviteFrom(f.uuid);
        if (in != null) {
            // An open invite from them is answered instead of sending a new one.
            addStatus = OnlineGame.answerSpar(in.id, true);
            // answerSpar returns the text to show. seen = -1 makes tick rebuild, so the button no
            // longer reads Accept.
            seen = -1;
            return;
        }
        // Sends: the status line says how it went.
        OnlineGame.invite(f.uuid, f.name, s -> { addStatus = s; seen = -1; });
    }

    /** Why a fresh 1v1 invite to {@code f} can't be sent, or null if it can. */
    private String sparBlock(Online.Friend f) {
        // An open invite from them is accepted, not sent, whatever else is going on.
        if (Online.inviteFrom(f.uuid) != null) return null;
        // Checks run in order and the first match is the reason shown: offline, a different
        // Minecraft version (only when the friend's version is known), a spar already running, a
        // local refusal, then your own invite still pending.
        if (!f.online()) return f.name + " is offline. A spar needs you both online.";
        if (f.mc() != null && !f.mc().equals(OnlineGame.version()))
            return f.name + " plays Minecraft " + f.mc() + " and you play "
                    + OnlineGame.version() + ". A spar needs the same version.";
        // A spar with this friend is tested before the general busy case, so the message names
        // them.
        if (f.uuid.equals(Spar.peer())) return "You're in a spar with " + f.name + ".";
        if (Spar.peer() != null) return "You're in a spar with someone else.";
        // A non-null answer from Spar.refusal is shown after the "Can't spar here" prefix.
        String here = Spar.refusal(minecraft, "modern");
        if (here != null) return "Can't spar here: " + here;
        if (Online.sentTo(f.uuid) != null) return "Your invite is waiting for " + f.name + "'s answer.";
        return null;
    }

    /** The strip's hint line when no spar state applies: what sparring {@code f} means. */
    private String sparHint(Online.Friend f) {
        // Any block reason takes priority over the hint.
        String why = sparBlock(f);
        if (why != null) return why;
        // A missing state counts as empty, so neither special case matches and the general
        // description follows.
        String st = f.state() == null ? "" : f.state();
        if (st.equals("server")) return f.name + " is on a server: they'll need to leave it to accept"
                + " (an invite stays open for 2 minutes).";
        if (st.equals("spar")) return f.name + " is in a spar right now.";
        return "A 1v1 in the arena, " + Online.firstToWords(Config.INSTANCE.sparFirstTo) + ". Your game hosts, with"
                + " your kit for both. " + (minecraft.level == null ? "ZenleRo opens an empty world for it. " : "")
                + (Online.allowDirect
                        ? "Direct if " + f.name + " allows it too, otherwise the relay."
                        : "Through the ZenleRo relay (no IPs shared).");
    }

    /**
     * The spar strip under this friend's name: what is happening with them (a live
     * spar, an invite received with inline accept and decline, or an invite sent with
     * cancel) or, with nothing to act on, what sparring them means. Returns the y below it.
     */
    private int sparStrip(GuiGraphicsExtractor g, Online.Friend f, int ty) {
        // Only one case is drawn, in this priority: a spar with this friend, their invite to you,
        // your invite to them, else the hint.
        Online.Invite in = Online.inviteFrom(f.uuid);
        Online.Sent out = Online.sentTo(f.uuid);
        String text;
        // sx starts at the pane's right edge and moves left as each chip is drawn, so the text
        // wraps in whatever width the chips leave.
        int color = GRAY, sx = right + rightW;
        if (f.uuid.equals(Spar.peer())) {
            String st = Spar.status();
            text = st == null ? "" : st;
            color = AQUA;
            // The chip reads Leave once the arena fight is running and Cancel while the spar is
            // still connecting.
            sx = chipLeft(g, sx, ty, Arena.sparring() ? "Leave" : "Cancel", RED,
                    Spar::leave);
        } else if (in != null) {
            String fto = Online.firstToWords(in.firstTo);
            // When firstTo gives empty words, they are left out together with their separator.
            text = "Invites you to spar \u00b7 " + (fto.isEmpty() ? "" : fto + " \u00b7 ")
                    + OnlineGame.left(in.until) + " left";
            color = YELLOW;
            sx = chipLeft(g, sx, ty, "Decline", RED,
                    () -> addStatus = OnlineGame.answerSpar(in.id, false));
            // Decline is drawn first, so it sits rightmost with Accept to its left.
            sx = chipLeft(g, sx, ty, "Accept", GREEN,
                    () -> addStatus = OnlineGame.answerSpar(in.id, true));
        } else if (out != null) {
            text = "Spar invite sent \u00b7 " + OnlineGame.left(out.until) + " left for " + f.name + " to accept";
            color = YELLOW;
            sx = chipLeft(g, sx, ty, "Cancel", GRAY, () -> {
                Online.sparUninvite(out.id);
                addStatus = "Invite to " + f.name + " canceled.";
            });
        } else text = sparHint(f);

        // Cap the wrapped text to the room above the chat, ending the last kept line with "...".
        int yy = ty + 2, bottomY = listBottom - 22, maxLines = Math.max(2, (bottomY - 40 - yy) / 10);
        // Wraps to the room left of the chips, but never narrower than 40 px.
        List<FormattedCharSequence> lines = font.split(Component.literal(text), Math.max(40, sx - right - 4));
        for (int i = 0; i < lines.size() && i < maxLines; i++, yy += 10) {
            FormattedCharSequence line = lines.get(i);
            // When more lines exist than fit, the last kept line is rebuilt as plain text, cut
            // short enough to leave room for the ellipsis.
            if (i == maxLines - 1 && lines.size() > maxLines) line = Component.literal(font
                    .plainSubstrByWidth(lineText(lines, i), sx - right - 4 - font.width("...")) + "...")
                    .getVisualOrderText();
            g.text(font, line, right, yy, color);
        }
        // The strip is at least 14 px tall, so the log never meets the button row. One line from
        // ty 68 gives max(82, 81) = 82; two lines give 91.
        return Math.max(ty + 14, yy + 1);
    }

    private static String lineText(List<FormattedCharSequence> lines, int i) {
        // Collects the code points of one wrapped line, dropping its styling, so it can be
        // measured and cut as a String.
        StringBuilder sb = new StringBuilder();
        lines.get(i).accept((at, st, cp) -> {
            sb.appendCodePoint(cp);
            // Returning true keeps the visit going to the end of the line.
            return true;
        });
        return sb.toString();
    }

    /** Right-aligned chip for the strip: returns the x the next chip draws to. */
    private int chipLeft(GuiGraphicsExtractor g, int sx, int ty, String label, int color, Runnable run) {
        // Uses the same width rule as chip, so the returned x leaves exactly a 4 px gap before the
        // next chip to the left.
        int w = Math.max(20, font.width(label) + 6);
        chip(g, sx - w, ty, label, color, run);
        return sx - w - 4;
    }

    @Override
    public void tick() {
        // Rebuild when the online state changed since the widgets were made.
        if (seen != Online.version) {
            // Focus is read before the rebuild replaces the fields with new boxes.
            boolean focusChat = say != null && say.isFocused(), focusAdd = add != null && add.isFocused();
            rebuildWidgets();
            if (focusChat && say != null) setFocused(say); // rebuilds drop focus; land back in the field you were typing in
            else if (focusAdd && add != null) setFocused(add);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int k = event.key();
        // Enter and keypad Enter submit whichever field is focused.
        if (k == 257 || k == 335) {
            if (say != null && say.isFocused()) {
                // say exists only when a friend is selected; the lookup still guards against a
                // friend removed since the last rebuild.
                Online.Friend f = Online.friends.get(selected);
                if (f != null) send(f);
                // Enter is consumed even when nothing was sent, so it does not reach the default
                // handling.
                return true;
            }
            if (add != null && add.isFocused()) {
                addFriend();
                return true;
            }
        }
        // The Friends binding closes the screen while no text field is focused (the bare
        // key types into the field instead).
        boolean typing = (say != null && say.isFocused()) || (add != null && add.isFocused());
        if (!typing && Keys.friends.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /** Left clicks go to the hit areas drawn in the last frame. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        // Only the left button is tested against the drawn areas; other buttons go straight to the
        // widgets.
        if (event.button() == 0) {
            // The loop walks a copy so a callback cannot disturb it, and the first match wins,
            // which is why chips are inserted at the front. After any hit, seen = -1 makes the
            // next tick rebuild the widgets.
            for (Hit h : new ArrayList<>(hits))
                if (h.over(event.x(), event.y())) { h.run.run(); seen = -1; return true; }
        }
        return super.mouseClicked(event, dbl);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        // The whole left side scrolls the list, not just the list itself. Scrolling up lowers the
        // offset and stops at 0; list clamps the upper end on each frame.
        if (x < right) { // scrolling the friends list
            scroll = Math.max(0, scroll - (int) Math.signum(sy));
            return true;
        }
        return super.mouseScrolled(x, y, sx, sy);
    }

    /** A clickable area and what clicking it does. */
    private static final class Hit {
        /**
         * Screen-pixel bounds; the right and bottom edges fall outside.
         */
        final int x, y, w, h;
        final Runnable run;
        Hit(int x, int y, int w, int h, Runnable run) { this.x = x; this.y = y; this.w = w; this.h = h; this.run = run; }
        boolean over(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /**
     * Click areas from the last frame drawn. They are refilled on every draw, so a click acts on
     * what was last on screen.
     */
    private final List<Hit> hits = new ArrayList<>();

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // super draws the widgets first; then the hit list starts empty for this frame.
        super.extractRenderState(g, mx, my, pt);
        hits.clear();
        g.centeredText(font, title, width / 2, 6, WHITE);
        // Status lines are transient: give them a few seconds, then let the list reclaim the room.
        if (!addStatus.equals(shownStatus)) { shownStatus = addStatus; statusAt = System.currentTimeMillis(); }
        if (!Config.INSTANCE.online || (Online.state() == Online.State.FAILED && !Online.available())) {
            intro(g);
            // Delete data leaves the screen on its intro: its answer shows under the title.
            if (!addStatus.isEmpty() && System.currentTimeMillis() - statusAt < 8000)
                g.centeredText(font, addStatus, width / 2, 18, GRAY);
            return;
        }
        Online.State state = Online.state();
        // Each state gets its own line and color: green when online, red when failed, yellow while
        // connecting or retrying, gray otherwise.
        String status = switch (state) {
            case ONLINE -> "Online as " + Online.myName;
            case FAILED -> Online.problem();
            case RETRYING -> "Reconnecting: " + Online.problem();
            case CONNECTING -> "Connecting...";
            default -> "Off";
        };
        g.centeredText(font, status, width / 2, 18, switch (state) {
            case ONLINE -> GREEN;
            case FAILED -> RED;
            case RETRYING, CONNECTING -> YELLOW;
            default -> GRAY;
        });
        if (Online.state() == Online.State.FAILED) {
            // Offer a retry here instead of leaving and re-toggling.
            String again = "[Try again]";
            int aw = font.width(again), ax = width / 2 - aw / 2;
            g.text(font, again, ax, 28, AQUA);
            // The retry area starts one pixel above the text and is 10 px tall, to cover the
            // glyphs.
            hits.add(new Hit(ax, 27, aw, 10, () -> Online.start(OnlineGame.INSTANCE)));
        }
        int listY = listTop;
        // A status shows only within 8 seconds of its last change.
        if (!addStatus.isEmpty() && System.currentTimeMillis() - statusAt < 8000) {
            List<FormattedCharSequence> sl = font.split(Component.literal(addStatus), listW - 6); // current status, wrapped
            // A single line fits in the gap between the add row and the list's default top.
            if (sl.size() <= 1) g.text(font, addStatus, left, 53, GRAY); // short: the plain line
            else {
                // Long: as many lines as it needs, in a box, so the rest does not fall off
                // the right edge.
                int h = sl.size() * 10 + "\n".length() + 4, by = 51;
                g.fill(left, by, left + listW, by + h, 0xF0101018);
                g.outline(left, by, listW, h, DIM);
                int ly = by + 3;
                for (FormattedCharSequence line : sl) {
                    g.text(font, line, left + 3, ly, WHITE);
                    ly += 10;
                }
                // The list moves down below the box, but keeps at least its bottom row.
                listY = Math.min(listBottom - 24, Math.max(listTop, 51 + h + 2));
            }
        }

        // The list uses the top adjusted for the status box; the chat pane always keeps its fixed
        // layout.
        list(g, mx, my, listY);
        chat(g);
    }

    private void intro(GuiGraphicsExtractor g) {
        // The paragraphs are centered as one block at most 320 px wide and wrapped to that width.
        int bw = Math.min(320, width - 20), x = width / 2 - bw / 2, y = 30;
        // The text depends only on whether a service is available. The first paragraph uses
        // formatting codes to color its opening words and then reset.
        String[] intro = Online.available() ? new String[] {
                "\u00a7bFriends who use ZenleRo\u00a7r: see who's online and what they're doing, message them,"
                        + " and spar them in the arena.",
                "",
                "Turning it on signs you in to the ZenleRo online service through Mojang's own check (the"
                        + " one every server does): your login never leaves the game and Mojang. The service"
                        + " keeps your Minecraft name and UUID, your friends list, requests and settings,"
                        + " unread messages (14 days) and your last messages with each friend (7 days, for"
                        + " reports). Which server you're on is shared only if you turn that on.",
                "",
                "You can turn it off, or delete everything it keeps, here at any time. It never sends"
                        + " anything to the Minecraft server you're on."
        } : new String[] {
                "ZenleRo online isn't open yet.",
                "",
                "This build has no ZenleRo online service to connect to."
        };
        for (String s : intro) {
            // Empty strings mark 6 px paragraph breaks.
            if (s.isEmpty()) { y += 6; continue; }
            for (FormattedCharSequence line : font.split(Component.literal(s), bw)) {
                g.text(font, line, x, y, WHITE);
                y += 10;
            }
        }
    }

    private void list(GuiGraphicsExtractor g, int mx, int my, int top) {
        // The background covers the whole list area, even when there are no rows.
        g.fill(left, top, left + listW, listBottom, 0x60000000);
        // Rows: live spar invites, incoming requests, friends, outgoing requests, blocked players; built fresh each frame.
        int rh = 22; // two text lines + breathing room
        int[] rowY = {top + 2 - scroll * rh}; // advanced per row below, so draw and hit-test share one layout
        List<Object[]> rows = new ArrayList<>(); // {kind, data}
        // Row order is fixed: unexpired spar invites, incoming requests, friends in sortedFriends
        // order, outgoing requests, then blocked players. Expired invites are skipped here but not
        // removed.
        for (Online.Invite in : Online.invites.values())
            if (in.until > System.currentTimeMillis()) rows.add(new Object[] { "invite", in });
        for (var r : Online.requestsIn.entrySet()) rows.add(new Object[] { "in", r });
        for (Online.Friend f : Online.sortedFriends()) rows.add(new Object[] { "friend", f });
        for (var r : Online.requestsOut.entrySet()) rows.add(new Object[] { "out", r });
        for (var r : Online.blocked.entrySet()) rows.add(new Object[] { "blocked", r });
        // vis counts the whole rows that fit, and scroll is clamped so the last page stays full.
        // Twelve rows with vis 10 allow scroll from 0 to 2; with fewer rows than vis, scroll stays
        // 0.
        int vis = (listBottom - top) / rh;
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - vis)));
        // With no rows, the message depends on the connection and no click areas are added.
        if (rows.isEmpty()) {
            int y = top + 8;
            for (FormattedCharSequence line : font.split(Component.literal(Online.connected()
                    ? "No friends yet. Add one above by their Minecraft name: they need ZenleRo with online turned on."
                    : "Not connected."), listW - 8)) {
                g.text(font, line, left + 4, y, GRAY);
                y += 10;
            }
            return;
        }
        // Scissor the rows so a scrolled-off one cannot paint outside the list.
        g.enableScissor(left, top, left + listW, listBottom);
        for (Object[] r : rows) {
            int y = rowY[0];
            rowY[0] += rh; // next row sits one line-block lower
            // Rows only partly inside the list are still drawn, and the scissor clips them.
            if (y + rh < top || y > listBottom) continue; // off-screen: don't draw, and there is nothing to click either
            String kind = (String) r[0];
            int tx = left + 4;
            // Any kind other than invite, in, out or blocked is treated as a friend row.
            switch (kind) {
                case "invite" -> {
                    Online.Invite in = (Online.Invite) r[1];
                    g.fill(left + 1, y, left + listW - 1, y + rh - 2, 0x40FFAA00);
                    // Names are cut to leave room for the two chips at the right end.
                    g.text(font, font.plainSubstrByWidth(in.name, listW - 60), tx, y + 2, YELLOW);
                    g.text(font, font.plainSubstrByWidth("spar invite \u00b7 " + OnlineGame.left(in.until),
                            listW - 60), tx, y + 11, GRAY);
                    // Accepting from the list also opens that player's chat, but only if they are
                    // a friend.
                    chip(g, left + listW - 50, y + 4, "Yes", GREEN, () -> {
                        addStatus = OnlineGame.answerSpar(in.id, true);
                        if (Online.friends.containsKey(in.from)) selected = in.from;
                    });
                    chip(g, left + listW - 24, y + 4, "No", RED,
                            () -> addStatus = OnlineGame.answerSpar(in.id, false));
                }
                case "in" -> {
                    // Each entry pairs the key passed to Online.accept or Online.deny with the
                    // name shown.
                    var req = (Map.Entry<String, String>) r[1];
                    g.fill(left + 1, y, left + listW - 1, y + rh - 2, 0x4055FFFF);
                    g.text(font, font.plainSubstrByWidth(req.getValue(), listW - 60), tx, y + 2, WHITE);
                    g.text(font, "wants to be friends", tx, y + 11, GRAY);
                    chip(g, left + listW - 50, y + 4, "Yes", GREEN, () -> Online.accept(req.getKey()));
                    chip(g, left + listW - 24, y + 4, "No", RED, () -> Online.deny(req.getKey()));
                }
                case "out" -> {
                    var req = (Map.Entry<String, String>) r[1];
                    g.text(font, font.plainSubstrByWidth(req.getValue(), listW - 40), tx, y + 2, DIM);
                    g.text(font, "request sent", tx, y + 11, DIM);
                    chip(g, left + listW - 24, y + 4, "X", GRAY, () -> Online.cancel(req.getKey()));
                }
                case "blocked" -> {
                    var b = (Map.Entry<String, String>) r[1];
                    g.text(font, font.plainSubstrByWidth(b.getValue(), listW - 60), tx, y + 2, DIM);
                    g.text(font, "blocked", tx, y + 11, DIM);
                    chip(g, left + listW - 52, y + 4, "Unblock", GRAY, () -> Online.unblock(b.getKey()));
                }
                default -> {
                    Online.Friend f = (Online.Friend) r[1];
                    // Hover needs the pointer inside both the row and the visible list, so a
                    // clipped row does not light up outside the list.
                    boolean sel = f.uuid.equals(selected), hov = mx >= left && mx < left + listW && my >= y && my < y + rh && my >= top && my < listBottom;
                    if (sel || hov) g.fill(left + 1, y, left + listW - 1, y + rh - 2,
                            sel ? 0x60FFFFFF : 0x30FFFFFF);
                    // A small square, bright for online and dark for offline.
                    g.fill(tx, y + 4, tx + 5, y + 9, f.online() ? 0xFF33DD33 : 0xFF555555);
                    g.text(font, font.plainSubstrByWidth(f.name, listW - 30), tx + 9, y + 2,
                            f.online() ? WHITE : GRAY);
                    Online.Sent out = Online.sentTo(f.uuid);
                    // The second line shows any spar state with this friend, in yellow; otherwise
                    // it shows Online.describe.
                    String sub = f.uuid.equals(Spar.peer()) ? (Arena.sparring() ? "Sparring you" : "Spar connecting...")
                            : out != null ? "Spar invite sent \u00b7 " + OnlineGame.left(out.until) : null;
                    g.text(font, font.plainSubstrByWidth(sub != null ? sub : Online.describe(f), listW - 14),
                            tx + 9, y + 11, sub != null ? YELLOW : f.online() ? GRAY : DIM);
                    Integer uq = Online.unread.get(f.uuid);
                    // The badge is sized to the count's text and drawn over the right end of the
                    // row.
                    if (uq != null && uq > 0) { // red unread badge, top-right
                        String bs = String.valueOf(uq);
                        int bw = font.width(bs) + 4;
                        g.fill(left + listW - bw - 4, y + 2, left + listW - 4, y + 12, 0xFFDD3333);
                        g.text(font, bs, left + listW - bw - 2, y + 3, WHITE);
                    }
                    // Click areas are made only for rows that start inside the list. Each area is
                    // clipped at listBottom, so a partly shown last row is clickable only on its
                    // visible part.
                    if (y >= top && y + rh <= listBottom + rh) {
                        hits.add(new Hit(left, Math.max(y, top), listW, Math.min(rh, listBottom - y), () -> {
                            // Choosing a friend drops any half-typed message and rebuilds, which
                            // creates that friend's chat widgets and marks their chat as open.
                            selected = f.uuid;
                            sayText = "";
                            rebuildWidgets();
                        }));
                    }
                }
            }
        }
        g.disableScissor();
    }

    /** A small chip drawn over the current row, registered as a click target.
     *  Registered to the FRONT so it wins the hit-test over the row behind it. */
    private void chip(GuiGraphicsExtractor g, int x, int y, String text, int color, Runnable run) {
        // Width is the label plus 6 px, at least 20, with the label centered in it.
        int w = Math.max(20, font.width(text) + 6);
        g.fill(x, y, x + w, y + 12, 0xA0000000);
        g.outline(x, y, w, 12, color);
        g.text(font, text, x + (w - font.width(text)) / 2, y + 2, color);
        hits.add(0, new Hit(x, y, w, 12, run));
    }

    private void chat(GuiGraphicsExtractor g) {
        // The friend is looked up again each frame, so one removed since the last rebuild shows
        // the hint instead of an old chat.
        Online.Friend f = selected == null ? null : Online.friends.get(selected);
        if (f == null) {
            // The hint is skipped when the pane is 60 px wide or less.
            if (rightW > 60) {
                int y = listTop + 8;
                for (FormattedCharSequence line : font.split(Component.literal(
                        "Pick a friend to message them, see what they're doing or invite them to spar."), rightW - 8)) {
                    g.text(font, line, right + 4, y, GRAY);
                    y += 10;
                }
            }
            return;
        }
        // Shows the name, then the friend's current activity cut to fit after it, on the row above
        // the buttons.
        g.text(font, f.name, right, 32, f.online() ? WHITE : GRAY);
        g.text(font, font.plainSubstrByWidth(Online.describe(f), rightW - font.width(f.name) - 8),
                right + font.width(f.name) + 6, 32, f.online() ? GREEN : DIM);

        // The log starts below the spar strip, whose height varies with its text.
        int top = sparStrip(g, f, 68) + 1, bottom = listBottom - 22; // 22 leaves room for the send row below the chat
        g.fill(right, top, right + rightW, bottom, 0x60000000);
        List<Online.Msg> ms = Online.chatWith(f.uuid);
        // Wrap the log into lines and draw from the bottom: the newest messages
        // stay visible however many the history has.
        List<Object[]> lines = new ArrayList<>();
        for (Online.Msg m : ms) {
            String who = m.mine ? "You" : f.name;
            // Each message is wrapped to the pane width together with its speaker prefix.
            // Formatting codes give your name and theirs different colors and reset before the
            // text.
            for (FormattedCharSequence line : font.split(Component.literal(
                    (m.mine ? "\u00a77" : "\u00a7e") + who + ":\u00a7r " + m.text), rightW - 8))
                lines.add(new Object[] { line, m.mine });
        }
        // Drawing starts at the newest wrapped line and moves upward until it passes the top, so
        // lines older than the pane can hold are not drawn.
        int y = bottom - 10, i = lines.size() - 1;
        g.enableScissor(right, top, right + rightW, bottom); // clip the log to the chat pane
        while (i >= 0 && y > top) {
            g.text(font, (FormattedCharSequence) lines.get(i)[0], right + 4, y, WHITE);
            y -= 10;
            i--;
        }
        g.disableScissor();
        // An empty history shows a placeholder at the top of the pane.
        if (ms.isEmpty()) g.text(font, "No messages yet.", right + 4, top + 4, DIM);
    }

    /**
     * Clearing openChat here covers every way of leaving, including another screen replacing this
     * one.
     */
    @Override
    public void removed() {
        // Stop flagging chat as on-screen once this window goes away.
        Online.openChat = null;
    }

    @Override
    public void onClose() {
        Online.openChat = null; // reading stops here, whatever closed the screen
        // Returns to the screen this one was opened from.
        minecraft.gui.setScreen(parent);
    }
}
