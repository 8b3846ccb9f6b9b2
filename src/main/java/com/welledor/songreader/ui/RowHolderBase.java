/*
 * Base for row holders, keeping the index of the bound row.
 */
package com.welledor.songreader.ui;

class RowHolderBase {

	 int rowIndex;
	 
	 
}
