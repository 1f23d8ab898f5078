// Stand-in for Java Advanced Imaging (javax.media.jai): ParameterBlockJAI.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.HashMap;

/**
 * A ParameterBlock whose parameters are set and read by name (case ignored).
 */
public class ParameterBlockJAI extends ParameterBlock {

	protected String operationName;
	protected HashMap<String, Object> named = new HashMap<String, Object>();

	public ParameterBlockJAI(String operationName) {
		this.operationName = operationName;
	}

	public ParameterBlockJAI setParameter(String name, Object value) {
		// Any name is stored, while JAI checks names against the operation's descriptor and throws
		// for unknown ones.
		named.put(name.toLowerCase(), value);
		return this;
	}

	public Object getObjectParameter(String name) {
		return named.get(name.toLowerCase());
	}

	@SuppressWarnings("unchecked")
	public Object clone() {
		ParameterBlockJAI copy = (ParameterBlockJAI) super.clone();
		copy.named = (HashMap<String, Object>) named.clone();
		return copy;
	}
}
