/* Stand-in for the maker's native serial library (libjserial64.so): the native methods of
 * uk.co.norrotec.io.SerialConnection over POSIX termios (Linux). */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <string.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <dirent.h>
#include <termios.h>
#include <sys/ioctl.h>
#include <linux/serial.h>

#define MAXFD 1024
static int timeouts[MAXFD];                 /* read timeout (ms) per handle */
static struct serial_icounter_struct counts[MAXFD]; /* line error counts seen so far */

static void throwNew(JNIEnv *env, const char *cls, const char *msg)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

static void throwIO(JNIEnv *env, const char *what)
{
	char msg[300];
	snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
	throwNew(env, "java/io/IOException", msg);
}

/* change the termios flags: clear the bits of mask, then set those of bits; check they hold */
static void setFlags(JNIEnv *env, int fd, tcflag_t *(*field)(struct termios *), tcflag_t mask,
		tcflag_t bits, const char *what)
{
	struct termios t;
	if (tcgetattr(fd, &t) < 0) { throwIO(env, what); return; }
	*field(&t) = (*field(&t) & ~mask) | bits;
	if (tcsetattr(fd, TCSANOW, &t) < 0 || tcgetattr(fd, &t) < 0) { throwIO(env, what); return; }
	if ((*field(&t) & mask) != bits) { errno = EINVAL; throwIO(env, what); }
}

static tcflag_t *cflag(struct termios *t) { return &t->c_cflag; }
static tcflag_t *iflag(struct termios *t) { return &t->c_iflag; }

JNIEXPORT jint JNICALL Java_uk_co_norrotec_io_SerialConnection_open(JNIEnv *env, jobject obj, jstring name)
{
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	int fd = open(path, O_RDWR | O_NOCTTY | O_NONBLOCK);
	struct termios t;
	if (fd >= 0 && (fd >= MAXFD || tcgetattr(fd, &t) < 0)) {
		if (fd >= MAXFD) errno = EMFILE;
		int e = errno; close(fd); errno = e; fd = -1;
	}
	if (fd >= 0) {
		cfmakeraw(&t);
		t.c_cflag |= CLOCAL | CREAD;
		t.c_cc[VMIN] = 0;
		t.c_cc[VTIME] = 0;
		tcsetattr(fd, TCSANOW, &t);
		fcntl(fd, F_SETFL, 0);
		tcflush(fd, TCIOFLUSH);
		timeouts[fd] = 0;
		memset(&counts[fd], 0, sizeof counts[fd]);
		ioctl(fd, TIOCGICOUNT, &counts[fd]);
	}
	(*env)->ReleaseStringUTFChars(env, name, path);
	if (fd < 0)
		throwIO(env, "Can't open serial port");
	return fd;
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_close(JNIEnv *env, jobject obj, jint fd)
{
	close(fd);
}

JNIEXPORT jint JNICALL Java_uk_co_norrotec_io_SerialConnection_read(JNIEnv *env, jobject obj, jint fd,
		jbyteArray buffer, jint offset, jint length)
{
	struct pollfd p = { fd, POLLIN, 0 };
	struct serial_icounter_struct c;
	jbyte buf[4096];
	int n = poll(&p, 1, timeouts[fd]);
	if (n < 0) { throwIO(env, "Serial port read error"); return 0; }
	if (n == 0)
		return 0;                           /* timed out */
	n = read(fd, buf, length < (int) sizeof buf ? length : (int) sizeof buf);
	if (n < 0 && errno == EAGAIN)
		return 0;
	if (n <= 0) {
		if (n == 0) errno = EIO;            /* hung up */
		throwIO(env, "Serial port read error");
		return 0;
	}
	if (ioctl(fd, TIOCGICOUNT, &c) == 0) {
		struct serial_icounter_struct old = counts[fd];
		counts[fd] = c;
		if (c.parity != old.parity) { throwNew(env, "uk/co/norrotec/io/ParityException", "Parity error"); return 0; }
		if (c.frame != old.frame) { throwNew(env, "uk/co/norrotec/io/FramingException", "Framing error"); return 0; }
		if (c.overrun != old.overrun || c.buf_overrun != old.buf_overrun) {
			throwNew(env, "uk/co/norrotec/io/OverrunException", "Overrun error");
			return 0;
		}
	}
	(*env)->SetByteArrayRegion(env, buffer, offset, n, buf);
	return n;
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_write(JNIEnv *env, jobject obj, jint fd,
		jbyteArray buffer, jint offset, jint length)
{
	jbyte *buf = (*env)->GetByteArrayElements(env, buffer, NULL);
	int done = 0, n = 0;
	while (done < length && (n = write(fd, buf + offset + done, length - done)) >= 0)
		done += n;
	(*env)->ReleaseByteArrayElements(env, buffer, buf, JNI_ABORT);
	if (n < 0)
		throwIO(env, "Serial port write error");
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setTimeout(JNIEnv *env, jobject obj, jint fd, jint ms)
{
	timeouts[fd] = ms;
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setSpeed(JNIEnv *env, jobject obj, jint fd, jint speed)
{
	static const int bauds[] = { 50, 75, 110, 134, 150, 200, 300, 600, 1200, 1800, 2400, 4800, 9600,
		19200, 38400, 57600, 115200, 230400, 460800, 921600 };
	static const speed_t codes[] = { B50, B75, B110, B134, B150, B200, B300, B600, B1200, B1800, B2400,
		B4800, B9600, B19200, B38400, B57600, B115200, B230400, B460800, B921600 };
	struct termios t;
	unsigned i;
	for (i = 0; i < sizeof bauds / sizeof bauds[0] && bauds[i] != speed; i++)
		;
	errno = EINVAL;
	if (i == sizeof bauds / sizeof bauds[0] || tcgetattr(fd, &t) < 0 || cfsetispeed(&t, codes[i]) < 0
			|| cfsetospeed(&t, codes[i]) < 0 || tcsetattr(fd, TCSANOW, &t) < 0)
		throwIO(env, "Can't set serial speed");
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setEightDataBits(JNIEnv *env, jobject obj, jint fd,
		jboolean eight)
{
	setFlags(env, fd, cflag, CSIZE, eight ? CS8 : CS7, "Can't set serial data bits");
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setTwoStopBits(JNIEnv *env, jobject obj, jint fd,
		jboolean two)
{
	setFlags(env, fd, cflag, CSTOPB, two ? CSTOPB : 0, "Can't set serial stop bits");
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setParityEnable(JNIEnv *env, jobject obj, jint fd,
		jboolean enable)
{
	setFlags(env, fd, cflag, PARENB, enable ? PARENB : 0, "Can't set serial parity");
	if (!(*env)->ExceptionCheck(env))
		setFlags(env, fd, iflag, INPCK, enable ? INPCK : 0, "Can't set serial parity");
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setOddParity(JNIEnv *env, jobject obj, jint fd,
		jboolean odd)
{
	setFlags(env, fd, cflag, PARODD, odd ? PARODD : 0, "Can't set serial parity");
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_setRtsControl(JNIEnv *env, jobject obj, jint fd,
		jint mode)
{
	int rts = TIOCM_RTS;
	struct serial_rs485 rs485;
	memset(&rs485, 0, sizeof rs485);
	setFlags(env, fd, cflag, CRTSCTS, mode == 2 ? CRTSCTS : 0, "Can't set serial RTS control");
	if ((*env)->ExceptionCheck(env) || mode == 2)
		return;
	if (mode == 3) {
		rs485.flags = SER_RS485_ENABLED | SER_RS485_RTS_ON_SEND;
		if (ioctl(fd, TIOCSRS485, &rs485) < 0)
			throwIO(env, "Can't set serial RS-485 mode");
		return;
	}
	ioctl(fd, TIOCSRS485, &rs485);              /* RS-485 off, if the port has it */
	if (ioctl(fd, mode == 1 ? TIOCMBIS : TIOCMBIC, &rts) < 0)
		throwIO(env, "Can't set serial RTS line");
}

JNIEXPORT void JNICALL Java_uk_co_norrotec_io_SerialConnection_checkLoaded(JNIEnv *env, jclass cls)
{
}

static int byName(const void *a, const void *b)
{
	return strcmp(*(char *const *) a, *(char *const *) b);
}

/* the serial ports the kernel has a device for (/dev/ttyS* only when a UART is there) */
JNIEXPORT jobjectArray JNICALL Java_uk_co_norrotec_io_SerialConnection_getPortNames(JNIEnv *env, jclass cls)
{
	char *names[256], path[512];
	int n = 0, i;
	struct dirent *e;
	DIR *d = opendir("/sys/class/tty");
	while (d && n < 256 && (e = readdir(d))) {
		FILE *f;
		int type = 1;
		snprintf(path, sizeof path, "/sys/class/tty/%s/device", e->d_name);
		if (e->d_name[0] == '.' || access(path, F_OK) < 0)
			continue;
		snprintf(path, sizeof path, "/sys/class/tty/%s/type", e->d_name);
		if (strncmp(e->d_name, "ttyS", 4) == 0 && (f = fopen(path, "r"))) {
			if (fscanf(f, "%d", &type) != 1)
				type = 0;
			fclose(f);
		}
		if (type == 0)
			continue;
		snprintf(path, sizeof path, "/dev/%s", e->d_name);
		names[n++] = strdup(path);
	}
	if (d)
		closedir(d);
	qsort(names, n, sizeof names[0], byName);
	jobjectArray result = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (i = 0; i < n; i++) {
		(*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, names[i]));
		free(names[i]);
	}
	return result;
}
