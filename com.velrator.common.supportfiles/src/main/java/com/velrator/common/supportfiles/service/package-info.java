@NonNullByDefault
package com.velrator.common.supportfiles.service;

import org.eclipse.jdt.annotation.NonNullByDefault;
