import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.EventBus;

import cpw.mods.fml.client.registry.KeyBindingRegistry;
import cpw.mods.fml.common.DummyModContainer;
import cpw.mods.fml.common.LoadController;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import daldero.client.Core;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.minecraft.client.Minecraft;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

public class SprintTest {
    /** A player that counts the calls that set sprinting. */
    static final class Player extends bfj {
        int sprints;
        /**
         * Counting every call, not only c(true), lets the tests show that a blocked sprint makes
         * no call at all.
         */
        @Override public void c(boolean sprint) { sprints++; super.c(sprint); }
    }

    /**
     * One instance is shared by all tests, so setUp must reset every game field a test changes.
     */
    private final Minecraft game = Minecraft.x();
    private final Daldero152Client.Sprint handler = new Daldero152Client.Sprint();
    private final ava key = handler.keyBindings[0];
    private Player player;

    /** A player on the ground walking forward, fed, with no screen open and the game focused. */
    @Before public void setUp() {
        game.g = player = new Player();
        player.F = true;
        player.b.b = 1.0F;
        game.s = null;
        game.x = true;
        game.z.W = new ava[]{key};
    }

    /**
     * Returns the running total of calls since setUp made the player, not just the calls of this
     * tick.
     */
    private int sprintsAfterTick(boolean tickEnd) {
        handler.keyDown(EnumSet.of(TickType.CLIENT), key, tickEnd, false);
        return player.sprints;
    }

    @Test public void initRegistersTheHandlerOnLeftControl() throws Exception {
        DummyModContainer container = (DummyModContainer) Class.forName(new Core().getModContainerClass()).newInstance();
        EventBus bus = new EventBus();
        assertTrue(container.registerBus(bus, new LoadController()));
        // Cleared so that index 0 is the handler this post registers, whatever earlier tests
        // added.
        KeyBindingRegistry.HANDLERS.clear();
        bus.post(new FMLInitializationEvent());
        assertEquals(Keyboard.KEY_LCONTROL, KeyBindingRegistry.HANDLERS.get(0).keyBindings[0].d);
    }

    @Test public void keyDownSprintsAtTickEndOnly() {
        assertEquals(0, sprintsAfterTick(false));
        assertEquals(1, sprintsAfterTick(true));
        // ah() shows that the single call passed true.
        assertTrue(player.ah());
    }

    @Test public void eachFailingConditionLeavesThePlayer() {
        // Each entry breaks one condition of a fit player: off the ground, G set, already
        // sprinting, forward input 0.7 instead of 1.0, sneaking, using an item, food level 6,
        // effect mk.q active, a screen open, and the window unfocused.
        List<Consumer<Player>> unfit = Arrays.asList(p -> p.F = false, p -> p.G = true, p -> p.sprinting = true,
                p -> p.b.b = 0.7F, p -> p.b.d = true, p -> p.usingItem = true, p -> p.food.level = 6,
                p -> p.effects.add(mk.q), p -> game.s = new Object(), p -> game.x = false);
        for (int i = 0; i < unfit.size(); i++) {
            // Rebuilds the fit player before each case, so only one condition fails at a time.
            setUp();
            unfit.get(i).accept(player);
            assertEquals("condition " + i, 0, sprintsAfterTick(true));
        }
    }

    @Test public void lowFoodIsAllowedWhenThePlayerMayFly() {
        player.food.level = 6;
        // Food level 6 alone blocks sprinting in the loop above; being allowed to fly lifts that
        // rule.
        player.ce.c = true;
        assertEquals(1, sprintsAfterTick(true));
    }

    @Test public void sharedKeyIsWarnedAboutOnce() {
        AtomicInteger warnings = new AtomicInteger();
        // The filter counts each record and, since the count never goes below zero, lets none
        // through, so the warning is counted but not printed.
        Logger.getLogger("ForgeModLoader").setFilter(record -> warnings.incrementAndGet() < 0);
        game.z.W = new ava[]{key, new ava("key.zoom", Keyboard.KEY_LCONTROL)};
        sprintsAfterTick(true);
        sprintsAfterTick(true);
        Logger.getLogger("ForgeModLoader").setFilter(null);
        assertEquals(1, warnings.get());
    }
}
