/*
 * One entry of the item menu, read from a flat typed array.
 */
package app.dialogs;

import android.content.res.TypedArray;

final class StructureOption {
	private final int optionId;
	private final String label;
	private final int iconResId;

	public StructureOption(TypedArray structureOptions, int j) {
		// Option j occupies entries 3j, 3j+1 and 3j+2, so option 2 reads entries 6, 7 and 8. A
		// missing id reads as -1 and a missing icon as 0.
		int i = j * 3;
		optionId = structureOptions.getResourceId(i, -1);
		label = structureOptions.getString(i + 1);
		iconResId = structureOptions.getResourceId(i + 2, 0);
	}

	static int getIconResId(StructureOption structureOption) {
		return structureOption.iconResId;
	}

	static int getOptionId(StructureOption structureOption) {
		return structureOption.optionId;
	}

	static String getLabel(StructureOption structureOption) {
		return structureOption.label;
	}
}
