/*
 * Builds an RdrProductMatrix from an RdrResultBase holding four keys. It checks how keys become
 * image or mesh entries and how the per-index setters reach the image contents. It also checks how
 * nullifyDifference releases every image outside a kept set and empties the matrix.
 */
package jpl.mipl.mars.viewer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.image.RdrImageContent;

public class RdrProductMatrixTest {

	@Test
	void setsPerKeySettersAndNullify(@TempDir Path dir) throws Exception {
		String[] names = {"NLF_0100_EDR.png", "NLF_0100_RAD.png", "NLF_0200_EDR.png"};
		// Each PNG is 4 by 3, so the later scale of 0.5 shows up as a width of 2.
		for (String name : names)
			ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_GRAY), "png", dir.resolve(name).toFile());
		RdrResultBase result = new RdrResultBase(null);
		result.addAllRdrs("NLF_0100_EDR", Arrays.asList(dir + "/" + names[0], dir + "/" + names[1]), false);
		// The .obj path is never written. The key parser below maps this key to type 2, and the
		// matrix holds it as a mesh set, not an image set.
		result.addAllRdrs("NLF_0100_XYZ", Arrays.asList(dir + "/NLF_0100_XYZ.obj"), false);
		// A key with no products is left out, so four keys give a matrix of size 3, with
		// NLF_0200_EDR at index 2.
		result.addAllRdrs("NLF_0150_EDR", Collections.emptyList(), false);
		result.addAllRdrs("NLF_0200_EDR", Arrays.asList(dir + "/" + names[2]), false);
		// Set before the matrix is built: keys ending in XYZ give 2, and all others give 0.
		result.setKeyParser(key -> key.endsWith("XYZ") ? 2 : 0);

		PropertyManager model = new PropertyManager();
		// The matrix applies the stretch type on the model to every image content it creates.
		model.setProperty(RdrImageSet.PROPERTY_STRETCH_TYPE, Integer.valueOf(3));
		RdrProductMatrix matrix = new RdrProductMatrix(model, result);
		assertEquals(3, matrix.getSize());
		assertEquals(2, matrix.getImageSet(0).getSize());
		assertNull(matrix.getImageSet(1));
		assertEquals(2, matrix.getVisualizationType(1));
		assertEquals(1, matrix.getMeshSet(1).getSize());
		assertEquals(1, matrix.getImageSet(2).getSize());
		// There are 3 contents: the two images at index 0 and the one at index 2. The mesh is not
		// counted.
		assertEquals(3, matrix.getAllContents().size());

		// Index -101 reaches every entry, since all contents get the scale and the overlay mode.
		// Index 2 reaches only the NLF_0200_EDR image, the one with a y translation of 5.
		matrix.setScale(-101, 0.5f);
		matrix.setTranslation(2, 4f, 5f);
		matrix.enableOverlayMode(-101, true);
		for (Object o : matrix.getAllContents()) {
			RdrImageContent content = (RdrImageContent) o;
			assertEquals(2, content.getImage().getWidth());
			assertEquals(3, content.getStretchType());
			assertEquals(content.getImageFilepath().endsWith(names[2]) ? 5f : 0f, content.getYTranslation());
			assertEquals(true, content.isOverlayMode());
		}

		RdrImageContent kept = matrix.getImageSet(0).getImageNode(1).getImageContent(0);
		RdrImageContent dropped = matrix.getImageSet(0).getImageNode(0).getImageContent(0);
		// Every image outside the given set is set to null, and the matrix is left with no entries
		// at all.
		matrix.nullifyDifference(Collections.singleton(kept));
		assertNotNull(kept.getImage());
		assertNull(dropped.getImage());
		assertEquals(0, matrix.getSize());
		assertEquals(0, matrix.getAllContents().size());
	}
}
