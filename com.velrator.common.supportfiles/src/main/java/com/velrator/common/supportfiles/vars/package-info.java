@NonNullByDefault
package com.velrator.common.supportfiles.vars;

import org.eclipse.jdt.annotation.NonNullByDefault;
