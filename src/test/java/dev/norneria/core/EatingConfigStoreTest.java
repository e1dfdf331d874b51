package dev.norneria.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EatingConfigStoreTest {
    @TempDir Path folder;

    @Test
    void writesIntoANewFolderAndReadsTheSameBack() throws IOException {
        Path file = folder.resolve("config/pantry-client.properties");
        EatingPreferences chosen = new EatingPreferences(EatingPreferences.Visual.TWO_D, EatingPreferences.Style.FAST,
                EatingPreferences.Input.TOGGLE, 40, 20);
        EatingConfigStore.write(file, chosen);
        assertEquals(chosen, EatingConfigStore.read(file));
    }

    @Test
    void aMissingFileReadsAsTheDefaults() throws IOException {
        assertEquals(EatingPreferences.DEFAULT, EatingConfigStore.read(folder.resolve("absent.properties")));
    }

    @Test
    void brokenValuesFallBackOneByOne() throws IOException {
        Path file = folder.resolve("broken.properties");
        Files.writeString(file, "visualMode=2D\nanimationStyle=fast\ninputMode=TOGGLE\nplacedFoodLodCount=many\nplacedFoodDetailDistance=999\n");
        EatingPreferences read = EatingConfigStore.read(file);
        assertEquals(new EatingPreferences(EatingPreferences.Visual.TWO_D, EatingPreferences.Style.ADAPTIVE,
                EatingPreferences.Input.TOGGLE, 24, EatingPreferences.MAX_DETAIL_DISTANCE), read);
        Files.writeString(file, "inputMode=TOGGLE\\u\n");
        assertThrows(IOException.class, () -> EatingConfigStore.read(file));
    }
}
