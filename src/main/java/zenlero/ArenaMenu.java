package zenlero;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zenlero.arena.Arena;
import zenlero.arena.ArenaFile;
import zenlero.arena.Drill;
import zenlero.beat.BeatScreen;
import zenlero.client.ModsScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

/** The arena menu, opened with the arena key (K): the fight, the drills and the other screens. */
public class ArenaMenu extends Screen {
    /** Drill buttons per row. */
    static final int COLUMNS = 4;
    /** Shorter labels for the drill words too wide for their buttons. */
    static final Map<String, String> SHORT = Map.of("spin freestyle", "freestyle", "horizon edge", "360 edge",
            "comboescape", "combo esc");

    public ArenaMenu() {
        super(Component.literal("ZenleRo arena"));
    }

    @Override
    protected void init() {
        int w = Math.min(300, width - 20), x = (width - w) / 2, gap = 4;
        int half = (w - gap) / 2, y = 22;
        addRenderableWidget(Button.builder(Component.literal(Arena.active() ? "Leave the arena" : "Fight the ghost"), b -> {
            say(Arena.active() ? Arena.leave() : Arena.enter(null));
            onClose();
        }).bounds(x, y, half, 20).build());
        addRenderableWidget(CycleButton.builder((String p) -> Component.literal(SettingsScreen.cap(p)), Arena.place())
                .withValues(Arena.PLACES)
                .create(x + half + gap, y, half, 20, Component.literal("Fight on"), (b, p) -> {
                    Arena.place(p);
                    rebuildWidgets();
                }));
        y += 26;
        int cell = (w - gap * (COLUMNS - 1)) / COLUMNS;
        // On saved arenas: the one to fight on, the folder (and that arena) read again, and where you stand saved.
        if (Arena.place().equals("saved")) {
            List<String> files = new ArrayList<>();
            for (ArenaFile a : ArenaFile.list()) files.add(a.file.getFileName().toString());
            // "None" is there only until an arena is chosen: then the clicks go round the saved ones.
            String on = files.contains(Arena.savedFile()) ? Arena.savedFile() : "";
            if (on.isEmpty()) files.add(0, on);
            addRenderableWidget(CycleButton.builder((String f) -> Component.literal(f.isEmpty() ? "None" : f.substring(0, f.lastIndexOf('.'))),
                    on).withValues(files)
                    .create(x, y, cell, 20, Component.literal("On"), (b, f) -> {
                        if (!f.isEmpty()) say(Arena.fightOn(f));
                        rebuildWidgets();
                    }));
            addRenderableWidget(Button.builder(Component.literal("Reload"), b -> {
                if (Arena.savedName() != null) say(Arena.fightOn(Arena.savedFile()));
                rebuildWidgets();
            }).bounds(x + cell + gap, y, cell, 20).build());
            EditBox box = addRenderableWidget(new EditBox(font, x + (cell + gap) * 2, y, cell, 20, Component.literal("Name")));
            box.setHint(Component.literal("Name"));
            box.setValue(saveName);
            box.setResponder(v -> saveName = v);
            addRenderableWidget(Button.builder(Component.literal("Save here"), b -> {
                say(ArenaFile.saveHere(saveName));
                rebuildWidgets();
            }).bounds(x + (cell + gap) * 3, y, cell, 20).build());
            y += 22;
        }
        for (int i = 0; i < Drill.WORDS.size(); i++) {
            String word = Drill.WORDS.get(i);
            addRenderableWidget(Button.builder(Component.literal(SHORT.getOrDefault(word, word)), b -> {
                Arena.startDrill(Drill.of(word));
                onClose();
            }).bounds(x + i % COLUMNS * (cell + gap), y + i / COLUMNS * 18, cell, 16).build());
        }
        y += (Drill.WORDS.size() + COLUMNS - 1) / COLUMNS * 18 + 6;
        String[] names = {"Kit", "Settings", "Setups", "History", "Replays", "Keys", "Sounds", "Mods", "Beat"};
        // Saved's row takes the room of a row of screens: they go five to a row then.
        int columns = Arena.place().equals("saved") ? COLUMNS + 1 : COLUMNS;
        cell = (w - gap * (columns - 1)) / columns;
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            addRenderableWidget(Button.builder(Component.literal(name), b -> minecraft.gui.setScreen(open(name)))
                    .bounds(x + i % columns * (cell + gap), y + i / columns * 22, cell, 20).build());
        }
        // Done fills the rest of the last row; the weakest skill's line goes under it.
        int left = names.length % columns * (cell + gap);
        y += names.length / columns * 22;
        skillsY = y + 24;
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose()).bounds(x + left, y, w - left, 20).build());
    }

    private Screen open(String name) {
        return switch (name) {
            case "Kit" -> new KitScreen(this);
            case "Settings" -> new SettingsScreen(this);
            case "Setups" -> new SetupsScreen(this);
            case "History" -> new HistoryScreen(this);
            case "Replays" -> new ReplaysScreen(this);
            case "Keys" -> new KeysScreen(this);
            case "Sounds" -> new SoundScreen(this);
            case "Beat" -> new BeatScreen(this);
            default -> new ModsScreen(this);
        };
    }

    private void say(String text) {
        if (text != null) Commands.say(minecraft, "§bZenleRo§r: " + text);
    }

    /** Buttons that leave the screen at this size. */
    public List<String> layoutProblems() {
        List<String> bad = new ArrayList<>();
        for (var c : children()) {
            if (c instanceof AbstractWidget a && a.getY() + a.getHeight() > height) {
                bad.add("'" + a.getMessage().getString() + "' is below the bottom of the menu");
            }
        }
        return bad;
    }

    /** The figure's pose is logged once a menu, with the dev flag on. */
    private boolean logged;
    /** Where the skills line goes, and the name a saved arena gets. */
    private int skillsY;
    private String saveName = "";

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        g.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        g.centeredText(font, Skills.menuLine(), width / 2, skillsY, 0xFFAAAAAA);
        // You in your kit, left of the buttons when there is room for it.
        int x = (width - Math.min(300, width - 20)) / 2;
        if (minecraft.player == null || x < 50) return;
        InventoryScreen.extractEntityInInventoryFollowsMouse(g, 4, 40, x - 4, 140, 40, 0.0625f, mx, my, minecraft.player);
        if (!logged && Dev.flag("zenlero.figureLog")) {
            logged = true;
            FigureLog.log(minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player).createRenderState(minecraft.player, pt));
        }
    }

    @Override
    public boolean isPauseScreen() {
        return Arena.active();
    }
}
