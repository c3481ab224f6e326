/*
 * Empty package-private placeholder class with no members or behavior.
 */
package com.ibm.data.tools.shared.connection.service.impl;

class ConnectionServiceImplClosure {}
