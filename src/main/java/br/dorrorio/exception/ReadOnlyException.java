/*
 * Unchecked exception whose message is always read from configuration under the
 * error.db.readOnlyException key.
 */
package br.dorrorio.exception;

import br.dorrorio.core.ConfigHelper;

public class ReadOnlyException extends RuntimeException {
	private static final long serialVersionUID = -8001671207689681825L;

	public ReadOnlyException() {
		super(ConfigHelper.get().getString("error.db.readOnlyException"));
	}
}
