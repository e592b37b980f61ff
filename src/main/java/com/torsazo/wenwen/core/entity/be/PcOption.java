/*
 * Container for PcItemOption groups; Header carries one as pc_option.
 */
package com.torsazo.wenwen.core.entity.be;

import java.util.ArrayList;
import java.util.List;

public class PcOption {
	public List<PcItemOption> options = new ArrayList<PcItemOption>();
}
